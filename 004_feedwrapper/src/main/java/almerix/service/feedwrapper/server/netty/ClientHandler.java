/*
 * Serves the feed's clients over TCP and ties each connection's lifetime to a ClientSubscriber.
 * The constructor binds and waits until listening, so an injected instance is already serving. For
 * each connection, channelActive wraps the channel in a NettyClient and subscribes it,
 * channelInactive unsubscribes it, and inbound data is dropped. NettyClient.send caps the writes
 * still in flight at awaitLimited.
 */
package almerix.service.feedwrapper.server.netty;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;

import almerix.lib.sports.client.PushDelta;
import almerix.service.feedwrapper.server.Client;
import almerix.service.feedwrapper.server.ClientSubscriber;
import almerix.service.feedwrapper.server.ClientSubscriberFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOutboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.ReferenceCountUtil;

/**
 * The TCP server of the clients, on 127.0.0.1 at the port of the system property "port": each
 * connection is a Client with a ClientSubscriber from its connect to its disconnect.
 */
public class ClientHandler {
	private static Logger log = LoggerFactory.getLogger(ClientHandler.class);
	private final Channel serverChannel;

	@Inject
	public ClientHandler(ClientSubscriberFactory factory, ChannelOutboundHandler codec,
			@Named("awaitLimited") int awaitLimited) throws InterruptedException {
		// A one-thread group accepts connections and the second, at Netty's default size, does
		// their I/O; port 0 lets the system choose, which getPort then reports.
		serverChannel = new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup())
				.channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// The same codec instance goes into every pipeline, which JsonCodec allows
						// by being sharable; it turns the PushDelta writes into bytes.
						ch.pipeline().addLast(codec, new ChannelInboundHandlerAdapter() {
							// Each connection gets its own subscriber, kept in this adapter, which
							// initChannel creates anew per channel.
							private ClientSubscriber subscriber;

							@Override
							public void channelActive(ChannelHandlerContext ctx) {
								subscriber = factory.create(new NettyClient(ch, awaitLimited));
								subscriber.clientSubscribed();
							}

							@Override
							public void channelInactive(ChannelHandlerContext ctx) {
								// No cause is passed: a remote close and the close done by
								// exceptionCaught both end here.
								subscriber.clientUnsubscribed(null);
							}

							@Override
							public void channelRead(ChannelHandlerContext ctx, Object msg) {
								// Inbound data is ignored but must be released, since Netty
								// buffers are reference-counted.
								ReferenceCountUtil.release(msg);
							}

							@Override
							public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
								log.warn("Client {} failed: {}", ch.remoteAddress(), cause.toString());
								ctx.close();
							}
						});
					}
				})
				.bind("127.0.0.1", Integer.getInteger("port", 9100)).sync().channel();
		log.info("Serving clients on {}", serverChannel.localAddress());
	}

	public int getPort() {
		return ((InetSocketAddress) serverChannel.localAddress()).getPort();
	}

	/**
	 * A client connection: a send is refused when the channel is closed or more than awaitLimited
	 * messages are still waiting to be written.
	 */
	static class NettyClient implements Client {
		private final Channel channel;
		private final int awaitLimited;
		/**
		 * Writes accepted but not yet finished.
		 */
		private final AtomicInteger waiting = new AtomicInteger();

		NettyClient(Channel channel, int awaitLimited) {
			this.channel = channel;
			this.awaitLimited = awaitLimited;
		}

		@Override
		public String getId() {
			return channel.id().asShortText() + "/" + channel.remoteAddress();
		}

		@Override
		public boolean isConnected() {
			return channel.isActive();
		}

		@Override
		public CompletionStage<Boolean> send(PushDelta<?> message) {
			// Incrementing before the check keeps concurrent sends from both slipping under the
			// cap: with awaitLimited 20 and 20 pending, the next sees 21, is refused and undoes
			// its increment.
			if (waiting.incrementAndGet() > awaitLimited || !channel.isActive()) {
				waiting.decrementAndGet();
				return CompletableFuture.completedFuture(false);
			}
			CompletableFuture<Boolean> sent = new CompletableFuture<>();
			// Runs when Netty finishes the write either way, freeing a slot and completing false
			// on failure.
			channel.writeAndFlush(message).addListener(f -> {
				waiting.decrementAndGet();
				sent.complete(f.isSuccess());
			});
			return sent;
		}

		@Override
		public void disconnect() {
			channel.close();
		}
	}
}
