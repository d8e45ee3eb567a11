/*
 * Holds one IMessageClass constant per message kind, and the code compares these by identity.
 * byName maps a feed's kind name to its constant. isDataChangeMessage picks out the nine kinds
 * whose data the FSRepo applies to its state.
 */
package almerix.lib.sports.core;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almerix.lib.delivery.api.messages.IMessageClass;

/**
 * The kinds of message of the sports feed. A feed message names its kind by the class name less
 * "MessageClass" ("InsertOdd"); TTL_RESTORE is made by the FSRepo only.
 */
public class SportsFeedMessageGroup {

	public static final IMessageClass INSERT_MATCH = new InsertMatchMessageClass();
	public static final IMessageClass UPDATE_MATCH = new UpdateMatchMessageClass();
	public static final IMessageClass DELETE_MATCH = new DeleteMatchMessageClass();
	public static final IMessageClass INSERT_EVENT = new InsertEventMessageClass();
	public static final IMessageClass UPDATE_EVENT = new UpdateEventMessageClass();
	public static final IMessageClass DELETE_EVENT = new DeleteEventMessageClass();
	public static final IMessageClass INSERT_ODD = new InsertOddMessageClass();
	public static final IMessageClass UPDATE_ODD = new UpdateOddMessageClass();
	public static final IMessageClass DELETE_ODD = new DeleteOddMessageClass();
	public static final IMessageClass RESET = new ResetMessageClass();
	public static final IMessageClass REFRESH = new RefreshMessageClass();
	public static final IMessageClass STATUS = new StatusMessageClass();
	public static final IMessageClass TTL_RESTORE = new TTLRestoreMessageClass();

	/**
	 * These are the insert, update and delete kinds at match, event and odd level; RESET, REFRESH,
	 * STATUS and TTL_RESTORE are not among them.
	 */
	private static final List<IMessageClass> DATA_CHANGES = Arrays.asList(INSERT_MATCH, UPDATE_MATCH, DELETE_MATCH,
			INSERT_EVENT, UPDATE_EVENT, DELETE_EVENT, INSERT_ODD, UPDATE_ODD, DELETE_ODD);

	/**
	 * Each name comes from the class name, so InsertOddMessageClass gives InsertOdd. TTL_RESTORE
	 * is left out, so byName never returns it. Two classes with the same name would make toMap
	 * throw when the class loads.
	 */
	private static final Map<String, IMessageClass> BY_NAME = Stream.concat(DATA_CHANGES.stream(), Stream.of(RESET, REFRESH, STATUS))
			.collect(Collectors.toMap(c -> c.getClass().getSimpleName().replace("MessageClass", ""), Function.identity()));

	/**
	 * The message class a feed message names, or null for an unknown name.
	 */
	public static IMessageClass byName(String name) {
		return BY_NAME.get(name);
	}

	/**
	 * Only STATUS counts as an indicator.
	 */
	public static boolean isIndicatorMessage(IMessageClass messageClass) {
		return messageClass == STATUS;
	}

	public static boolean isDataChangeMessage(IMessageClass messageClass) {
		return DATA_CHANGES.contains(messageClass);
	}
}

/**
 * The message classes carry no members; only their identity and class name matter.
 */
class InsertMatchMessageClass implements IMessageClass {
}

class UpdateMatchMessageClass implements IMessageClass {
}

class DeleteMatchMessageClass implements IMessageClass {
}

class InsertEventMessageClass implements IMessageClass {
}

class UpdateEventMessageClass implements IMessageClass {
}

class DeleteEventMessageClass implements IMessageClass {
}

class InsertOddMessageClass implements IMessageClass {
}

class UpdateOddMessageClass implements IMessageClass {
}

class DeleteOddMessageClass implements IMessageClass {
}

class ResetMessageClass implements IMessageClass {
}

class RefreshMessageClass implements IMessageClass {
}

class StatusMessageClass implements IMessageClass {
}

class TTLRestoreMessageClass implements IMessageClass {
}
