/*
 * Stand-in for the danmaku library's IllegalDataException: a comment file could not be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
