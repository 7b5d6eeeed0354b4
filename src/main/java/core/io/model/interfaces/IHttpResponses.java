/*
 * Pairs a message key with the HTTP status code that a kind of response carries.
 */
package core.io.model.interfaces;

public interface IHttpResponses {
	public String getI18nKey();
	public int getStatusCode();
}
