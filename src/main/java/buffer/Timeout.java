package buffer;

/**
 * The time limit that a sink or source works under.
 */
public class Timeout {
}
