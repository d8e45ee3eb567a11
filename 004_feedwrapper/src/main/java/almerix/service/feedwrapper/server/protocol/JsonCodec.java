/*
 * Turns each PushDelta written to a client channel into one JSON object on its own line, naming
 * the delta by its class's simple name.
 */
package almerix.service.feedwrapper.server.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import almerix.lib.sports.client.PushDelta;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a delta as one JSON line: {"type":"InsertOdd","data":[...]}.
 */
@ChannelHandler.Sharable
public class JsonCodec extends MessageToByteEncoder<PushDelta<?>> {
	private static final ObjectMapper om = new ObjectMapper();

	@Override
	protected void encode(ChannelHandlerContext ctx, PushDelta<?> msg, ByteBuf out) throws Exception {
		// Insertion order keeps type ahead of data.
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("type", msg.getClass().getSimpleName());
		json.put("data", msg.get());
		out.writeBytes(om.writeValueAsBytes(json));
		// The newline ends each message, so clients read them line by line.
		out.writeByte('\n');
	}
}
