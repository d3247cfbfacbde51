package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.frame.Frame;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * Splits the stream into whole frames (a frame starts with its own length), turns them into and
 * from byte arrays, raises writer-idle events for the heartbeat, then hands frames to the
 * connection's handler.
 */
public class WlanChannelInitializer extends ChannelInitializer<SocketChannel> {
    private static final int HEARTBEAT_SECONDS = 5;
    private final WlanConnection connection;

    public WlanChannelInitializer(WlanConnection connection) {
        this.connection = connection;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(
                new LengthFieldBasedFrameDecoder(Frame.MAX_LENGTH, 0, 4, -4, 0),
                new ByteArrayDecoder(),
                new ByteArrayEncoder(),
                new IdleStateHandler(0, HEARTBEAT_SECONDS, 0),
                connection.channelHandler);
    }
}
