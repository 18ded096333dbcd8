// Host stand-in: the message an observed object sends its observers.
package oracle.ide.model;

public class UpdateMessage {
}
