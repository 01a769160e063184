/*
 * Plain holder for a success flag and a content string.
 */
package club.priridor.mocubed.molbuilder.submission;

public class ResponseResultServer {
    public boolean isSuccessful;
    public String content;
}
