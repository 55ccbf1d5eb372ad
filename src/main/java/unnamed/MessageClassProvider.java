/*
 * A MessageOrBuilder that also reports a Class through getMessageClass.
 */
package unnamed;

public interface MessageClassProvider extends MessageOrBuilder {
  Class getMessageClass();
}
