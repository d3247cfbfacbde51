/*
 * Reports the outcome of the asynchronous TCP connect started by WlanConnection.connect to the
 * caller's callback. On success it stores the socket channel; on failure it releases the channel
 * and the event loop group.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.ConnectWlanDeviceCallback;
import com.orhanobut.logger.Logger;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.socket.SocketChannel;

class ConnectCompletionListener implements ChannelFutureListener {

    final WlanConnection connection;
    final ConnectWlanDeviceCallback callback;

    ConnectCompletionListener(WlanConnection connection, ConnectWlanDeviceCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        if (future.isSuccess()) {
            Logger.e("connect success");
            // The callback fires before socketChannel is assigned, so code run inside it still
            // sees the previous value.
            callback.onConnect(true);
            connection.socketChannel = (SocketChannel) future.channel();
            PrinterClient.getInstance();
        } else {
            Logger.e("connect failed future.cause() = " + (future.cause() == null ? "null" : future.cause().getMessage()));
            callback.onConnect(false);
            future.channel().close();
            connection.eventLoopGroup.shutdownGracefully();
        }
    }
}
