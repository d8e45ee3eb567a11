package almerix.service.feedwrapper.server.protocol;

import com.google.inject.AbstractModule;

import io.netty.channel.ChannelOutboundHandler;

/**
 * Binds the codec that the client connections write with.
 */
public class JsonCodecModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(ChannelOutboundHandler.class).to(JsonCodec.class).asEagerSingleton();
	}
}
