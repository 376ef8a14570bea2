/*
 * Gives each account listed in the accounts file, which is reread on every call, a random token,
 * and maps tokens back to their accounts.
 */
package localserver;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Google's sign-in service: the token service of Google Play services that
 * GoogleAuthUtil asks for an OAuth2 access token of a Google account. It knows the accounts listed
 * in stubs/localserver/youtube-accounts.txt (read relative to the project directory) and gives
 * each of them a new token; YouTubeServer takes only tokens given here.
 */
public final class GoogleSignIn {

	static final String ACCOUNTS_FILE = "stubs/localserver/youtube-accounts.txt";

	/** Token to account name. */
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

	private GoogleSignIn() {
	}

	/** A new access token for the account; an account the service does not know is refused. */
	public static String getToken(String accountName, String scope) throws GoogleAuthException, IOException {
		if (accountName == null || !accounts().containsKey(accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		// The scope argument is ignored, unlike Google's token service, which grants the token for
		// the requested scope.
		String token = "ya29.standin-" + UUID.randomUUID();
		TOKENS.put(token, accountName);
		return token;
	}

	/** The account a token was given to, or null for a token not given here. */
	static String accountOf(String token) {
		return token == null ? null : TOKENS.get(token);
	}

	/** Account name to channel id (null while the account has no channel). */
	static Map<String, String> accounts() throws IOException {
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		BufferedReader in = new BufferedReader(new FileReader(ACCOUNTS_FILE));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\s+");
				String channel = fields.length > 1 && !fields[1].equals("none") ? fields[1] : null;
				accounts.put(fields[0], channel);
			}
		} finally {
			in.close();
		}
		return accounts;
	}
}
