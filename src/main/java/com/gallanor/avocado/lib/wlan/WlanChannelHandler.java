/*
 * Netty inbound handler for one device connection that keeps the active channel context, forwards
 * each received byte[] frame to a PacketResponseListener, writes outgoing frames and sends a
 * heartbeat frame when the channel goes write-idle. channelActive stores the context that send and
 * disconnect use, so send returns false until the channel is active. Connection state changes are
 * reported through the ConnectWlanDeviceCallback given at construction.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.ConnectWlanDeviceCallback;
import com.gallanor.laser.config.FrameConfig;
import com.gallanor.laser.frame.Frame;
import com.gallanor.laser.frame.util.ByteFormatter;
import com.orhanobut.logger.Logger;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.TimeUnit;

public class WlanChannelHandler extends SimpleChannelInboundHandler<byte[]> {

    private String tag = "MyNettyChannelHandle";
    private PacketResponseListener listener;
    private byte[] heartbeatFrame;

    private ChannelHandlerContext channelContext;
    private ConnectWlanDeviceCallback callback;

    private FrameConfig frameConfig;

    public WlanChannelHandler(ConnectWlanDeviceCallback callback) {
        this.callback = callback;
        frameConfig = new FrameConfig();
        // The heartbeat frame (command 0x04, empty unencrypted payload) is built once, so every
        // heartbeat reuses the sequence number taken here.
        heartbeatFrame = new Frame.Builder()
                .version((byte) frameConfig.getVersion())
                .deviceType(frameConfig.getDeviceType())
                .vendorId(frameConfig.getVendorId())
                .command((byte) 0x04)
                .productId(frameConfig.getProductId())
                .status(0)
                .sequence(PrinterProtocolHandler.nextSequence())
                .packetIndex(0)
                .packetCount(0)
                .encrypted(false)
                .deviceId(frameConfig.getDeviceId())
                .payload(new byte[0])
                .build();
    }

    public void disconnect() {
        if (channelContext != null && channelContext.channel().isActive()) {
            channelContext.channel().close();
            // The context is cleared only when its channel was still active; an inactive channel
            // leaves it in place.
            channelContext = null;
        }
    }

    public void setListener(PacketResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, byte[] msg) throws Exception {
        Logger.d("channelRead0 msg = " + ByteFormatter.format(msg));
        // Frames arriving before a listener is set are logged and dropped.
        if (listener != null) {
            listener.onPacketReceived(msg);
        }
    }

    public boolean send(byte[] msg) throws InterruptedException {
        Logger.d("data.length = " + msg.length + " data = " + ByteFormatter.format(msg));
        if (channelContext != null) {
            ChannelFuture future = channelContext.writeAndFlush(msg);
            // Blocks the caller up to 20 seconds; if the write has not completed by then isSuccess
            // is false, so a timeout and a failed write both return false.
            future.await(20000, TimeUnit.MILLISECONDS);
            Logger.v("future.isSuccess() = " + future.isSuccess() + "  future.isDone() = " + future.isDone() + " future.isCancelled() = " + future.isCancelled());
            return future.isSuccess();
        } else {
            Logger.e("ctx == null is " + (channelContext == null));
            return false;
        }
    }

    public PacketResponseListener getListener() {
        return listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Closes any earlier still-active channel before the new context replaces it, so later
        // sends go to the new channel.
        disconnect();
        channelContext = ctx;
        Logger.e("channelActive");
        callback.onChannelActive(true);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.e("channelInactive");
        callback.onChannelActive(false);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        Logger.v("userEventTriggered0");
        if (evt instanceof IdleStateEvent) {
            Logger.v("userEventTriggered1");
            IdleStateEvent e = (IdleStateEvent) evt;
            // Only writer-idle events trigger a heartbeat; reader-idle and all-idle events are
            // passed on by super and otherwise ignored.
            if (e.state() == IdleState.WRITER_IDLE) {
                Logger.i("userEventTriggered2  buff = " + ByteFormatter.format(heartbeatFrame));
                ctx.writeAndFlush(heartbeatFrame);
            }
        }

    }
}
