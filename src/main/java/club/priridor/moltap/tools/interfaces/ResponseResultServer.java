/*
 * Plain mutable holder for a success flag and a content string, with no logic.
 */
package club.priridor.moltap.tools.interfaces;

public class ResponseResultServer
{
	
	public boolean isSuccessful;
	public String content;
}
