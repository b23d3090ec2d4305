/*
 * Stands in for the Google sign-in that a YouTube upload needs (an account chosen on the phone and
 * an OAuth 2.0 token for it from Google Play services). It hands over a fixed account name and
 * token; as the client's request initializer it sends the token as each request's Authorization
 * header.
 */
package net.brisavel.stub;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class GoogleSignIn implements HttpRequestInitializer {
	public static final String ACCOUNT = "agent@listings.example", TOKEN = "stand-in-token";

	public String getAccountName() { return ACCOUNT; }

	public String getToken() { return TOKEN; }

	@Override
	public void initialize(HttpRequest request) {
		request.getHeaders().setAuthorization("Bearer " + getToken());
	}
}
