/*
 * Holds the single process-wide connection to a device. connect builds a fresh WlanChannelHandler
 * and starts an asynchronous Netty connect whose outcome ConnectCompletionListener reports, send
 * and setListener delegate to the current handler, and disconnect closes the channel and shuts
 * down the event loop group. setListener must be called after connect, because connect replaces
 * the handler and with it any listener set earlier.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.ConnectWlanDeviceCallback;
import com.orhanobut.logger.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class WlanConnection {

    private static WlanConnection instance = new WlanConnection();
    WlanChannelHandler channelHandler;
    EventLoopGroup eventLoopGroup;
    SocketChannel socketChannel;

    public static WlanConnection getInstance() {
        return instance;
    }

    public void disconnect() {
        Logger.e("disconnect");
        if (channelHandler != null) {
            channelHandler.disconnect();
        }
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    public void setListener(PacketResponseListener listener) {
        if (channelHandler != null) {
            channelHandler.setListener(listener);
        }
    }

    public void connect(String ip, int port, ConnectWlanDeviceCallback callback) {
        channelHandler = new WlanChannelHandler(callback);
        // An existing group is reused; disconnect nulls it so the next connect creates a new one.
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        Bootstrap bootstrap = new Bootstrap()
                .channel(NioSocketChannel.class)
                .group(eventLoopGroup)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new WlanChannelInitializer(this));
        bootstrap
                .connect(new InetSocketAddress(ip, port))
                .addListener(new ConnectCompletionListener(this, callback));
    }

    public boolean send(byte[] buff) {
        try {
            // Throws NullPointerException if connect has never been called, since channelHandler
            // is still null.
            return channelHandler.send(buff);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that InterruptedException cleared, then falls through to
            // return false.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    public PacketResponseListener getListener() {
        if (channelHandler != null) {
            return channelHandler.getListener();
        }
        return null;
    }
}
