package almerix.lib.delivery.api.messages;

/**
 * Stand-in for the maker's delivery library: marks a kind of message.
 */
public interface IMessageClass {
}
