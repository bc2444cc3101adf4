// Stands in for the Amazon Cognito cloud service behind the app's sign-in: the user pools (sign-up,
// email verification by link, sign-in, tokens, password reset) and the identity pools (temporary
// credentials for signed-in and guest users). It keeps its users in this process and mails its
// messages to the Mailbox.
package com.amazonaws.standin;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CognitoService {
    public static final String REGION = "us-east-1";
    static final String LINK_HOST = "onelink-auth.example";
    private static final long HOUR = 3600 * 1000L;
    private static final SecureRandom random = new SecureRandom();
    private static final byte[] signingKey = new byte[32];

    static {
        random.nextBytes(signingKey);
    }

    private static final class User {
        final String poolId, username, sub = UUID.randomUUID().toString(), email;
        String passwordHash;
        boolean confirmed;
        String code;
        long codeExpires;
        String resetCode;
        long resetExpires;

        User(String poolId, String username, String email) {
            this.poolId = poolId;
            this.username = username;
            this.email = email;
        }
    }

    /** Users by pool id, then by user name. */
    private static final Map<String, Map<String, User>> pools = new HashMap<>();
    /** Refresh token to {pool id, user name, expiry}. */
    private static final Map<String, Object[]> refreshTokens = new HashMap<>();
    /** "identity pool id|user sub" (or the guest identity id) to identity id. */
    private static final Map<String, String> identities = new HashMap<>();
    /** Access key id to expiry of every credential handed out. */
    private static final Map<String, Long> issuedKeys = new HashMap<>();

    private CognitoService() {
    }

    /** Temporary credentials from an identity pool. */
    public static final class Credentials {
        public final String identityId, accessKeyId;
        public final Date expiration;

        Credentials(String identityId, String accessKeyId, Date expiration) {
            this.identityId = identityId;
            this.accessKeyId = accessKeyId;
            this.expiration = expiration;
        }
    }

    /** Forgets every user, token and identity (a new, empty cloud). */
    public static synchronized void reset() {
        pools.clear();
        refreshTokens.clear();
        identities.clear();
        issuedKeys.clear();
    }

    // ---- user pool ------------------------------------------------------------------------

    /** Creates an unconfirmed user and mails the verification link. */
    public static synchronized void signUp(String poolId, String clientId, String username, String password,
                                           Map<String, String> attributes) {
        String email = attributes == null ? null : attributes.get("email");
        // Any non-empty password is taken, whereas a Cognito user pool checks it against the
        // pool's password policy and answers InvalidPasswordException.
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new InvalidParameterException("Username and password are required.");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new InvalidParameterException("Invalid email address format.");
        }
        Map<String, User> users = pool(poolId);
        if (users.containsKey(username)) throw new UsernameExistsException("User already exists");
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                throw new UsernameExistsException("An account with the given email already exists.");
            }
        }
        User user = new User(poolId, username, email);
        user.passwordHash = hash(user, password);
        users.put(username, user);
        mailVerificationLink(user, clientId);
    }

    public static synchronized void resendConfirmationCode(String poolId, String clientId, String userId) {
        User user = find(poolId, userId);
        if (user.confirmed) throw new InvalidParameterException("User is already confirmed.");
        mailVerificationLink(user, clientId);
    }

    /** Checks the password; returns {id token, access token, refresh token}. */
    public static synchronized String[] initiateAuth(String poolId, String clientId, String userId, String password) {
        User user = find(poolId, userId);
        if (password == null || !hash(user, password).equals(user.passwordHash)) {
            throw new NotAuthorizedException("Incorrect username or password.");
        }
        if (!user.confirmed) throw new UserNotConfirmedException("User is not confirmed.");
        String refresh = randomToken(48);
        refreshTokens.put(refresh, new Object[]{poolId, user.username, System.currentTimeMillis() + 30 * 24 * HOUR});
        return new String[]{idToken(user, clientId), accessToken(user, clientId), refresh};
    }

    /** New id and access tokens for a refresh token; returns {id token, access token, refresh token}. */
    public static synchronized String[] refresh(String poolId, String clientId, String refreshToken) {
        // A refresh token here works with any client id of its pool, whereas Cognito honours a
        // refresh token only with the app client it was issued to.
        Object[] entry = refreshTokens.get(refreshToken);
        if (entry == null || !poolId.equals(entry[0])) throw new NotAuthorizedException("Invalid Refresh Token");
        if ((Long) entry[2] < System.currentTimeMillis()) throw new NotAuthorizedException("Refresh Token has expired");
        User user = pool(poolId).get((String) entry[1]);
        if (user == null) throw new NotAuthorizedException("User does not exist.");
        return new String[]{idToken(user, clientId), accessToken(user, clientId), refreshToken};
    }

    /** Mails a reset code. */
    public static synchronized void forgotPassword(String poolId, String userId) {
        User user = find(poolId, userId);
        if (!user.confirmed) {
            throw new InvalidParameterException("Cannot reset password for the user as there is no registered/verified email or phone_number");
        }
        user.resetCode = sixDigits();
        user.resetExpires = System.currentTimeMillis() + HOUR;
        Mailbox.send(user.email, "Your OneLink password reset code",
                "Your password reset code is " + user.resetCode + ". It is valid for one hour.");
    }

    public static synchronized void confirmForgotPassword(String poolId, String userId, String code, String newPassword) {
        User user = find(poolId, userId);
        if (user.resetCode == null || !user.resetCode.equals(code)) {
            throw new CodeMismatchException("Invalid verification code provided, please try again.");
        }
        if (user.resetExpires < System.currentTimeMillis()) {
            throw new ExpiredCodeException("Invalid code provided, please request a code again.");
        }
        if (newPassword == null || newPassword.isEmpty()) throw new InvalidParameterException("Password is required.");
        user.passwordHash = hash(user, newPassword);
        user.resetCode = null;
        refreshTokens.values().removeIf(e -> poolId.equals(e[0]) && user.username.equals(e[1]));
    }

    /** What the verification link's page does when it is opened. */
    static String openLink(String link) {
        try {
            URI uri = URI.create(link.trim());
            if (!LINK_HOST.equals(uri.getHost()) || !"/confirmUser".equals(uri.getPath())) return "404 Not Found";
            Map<String, String> query = new HashMap<>();
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            confirmSignUp(query.get("pool_id"), query.get("user_name"), query.get("confirmation_code"));
            return "Your registration has been confirmed!";
        } catch (RuntimeException | java.io.UnsupportedEncodingException e) {
            String message = e instanceof com.amazonaws.AmazonServiceException
                    ? ((com.amazonaws.AmazonServiceException) e).getErrorMessage() : "Invalid link.";
            return "An error was encountered: " + message;
        }
    }

    private static synchronized void confirmSignUp(String poolId, String username, String code) {
        User user = find(poolId, username);
        if (user.confirmed) throw new NotAuthorizedException("User cannot be confirmed. Current status is CONFIRMED");
        if (user.code == null || !user.code.equals(code)) throw new CodeMismatchException("Invalid verification code provided, please try again.");
        if (user.codeExpires < System.currentTimeMillis()) throw new ExpiredCodeException("Invalid code provided, please request a code again.");
        user.confirmed = true;
        user.code = null;
    }

    private static void mailVerificationLink(User user, String clientId) {
        user.code = sixDigits();
        user.codeExpires = System.currentTimeMillis() + 24 * HOUR;
        String link;
        try {
            // Cognito's emailed link goes to the pool's own domain and carries only client_id,
            // user_name and confirmation_code; here it also carries pool_id, which openLink needs
            // to find the user, and it goes to LINK_HOST.
            link = "https://" + LINK_HOST + "/confirmUser?client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&pool_id=" + URLEncoder.encode(user.poolId, "UTF-8")
                    + "&user_name=" + URLEncoder.encode(user.username, "UTF-8") + "&confirmation_code=" + user.code;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Mailbox.send(user.email, "Verify your OneLink account",
                "Please click the link below to verify your email address.\n" + link + "\n");
    }

    private static Map<String, User> pool(String poolId) {
        Map<String, User> users = pools.get(poolId);
        if (users == null) pools.put(poolId, users = new HashMap<>());
        return users;
    }

    /** A user by user name or by email. */
    private static User find(String poolId, String userId) {
        if (poolId == null || userId == null) throw new UserNotFoundException("User does not exist.");
        Map<String, User> users = pool(poolId);
        User user = users.get(userId);
        if (user != null) return user;
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(userId)) return u;
        }
        throw new UserNotFoundException("User does not exist.");
    }

    // ---- tokens ---------------------------------------------------------------------------

    private static String idToken(User user, String clientId) {
        Map<String, Object> claims = baseClaims(user, "id");
        claims.put("aud", clientId);
        claims.put("cognito:username", user.username);
        claims.put("email", user.email);
        claims.put("email_verified", true);
        return jwt(claims);
    }

    private static String accessToken(User user, String clientId) {
        Map<String, Object> claims = baseClaims(user, "access");
        claims.put("client_id", clientId);
        claims.put("username", user.username);
        claims.put("scope", "aws.cognito.signin.user.admin");
        claims.put("jti", UUID.randomUUID().toString());
        return jwt(claims);
    }

    private static Map<String, Object> baseClaims(User user, String use) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new HashMap<>();
        claims.put("sub", user.sub);
        claims.put("iss", "https://" + providerName(user.poolId));
        claims.put("token_use", use);
        claims.put("auth_time", now);
        claims.put("iat", now);
        claims.put("exp", now + HOUR / 1000);
        return claims;
    }

    /**
     * Tokens are signed with HS256 and a key made when the class loads, so only verify here can
     * check them, whereas Cognito signs with RS256 keys that it publishes for the pool.
     */
    private static String jwt(Map<String, Object> claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"kid\":\"stand-in\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + b64.encodeToString(hmac(head));
    }

    /** The claims of a token that this service signed and that has not expired, or null. */
    static JSONObject verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = hmac(parts[0] + "." + parts[1]);
        try {
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.getLong("exp") * 1000 > System.currentTimeMillis() ? claims : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    public static String providerName(String userPoolId) {
        return "cognito-idp." + REGION + ".amazonaws.com/" + userPoolId;
    }

    // ---- identity pool --------------------------------------------------------------------

    /**
     * Credentials for the user whose id token is in logins, or for a guest when logins is empty.
     * A guest keeps the identity id it passes back in.
     */
    public static synchronized Credentials getCredentials(String identityPoolId, String identityId, Map<String, String> logins) {
        String key;
        if (logins != null && !logins.isEmpty()) {
            Map.Entry<String, String> login = logins.entrySet().iterator().next();
            JSONObject claims = verify(login.getValue());
            if (claims == null) {
                throw new com.amazonaws.services.cognitoidentity.model.NotAuthorizedException("Invalid login token. Token expired or not valid.");
            }
            if (!("https://" + login.getKey()).equals(claims.optString("iss"))) {
                throw new com.amazonaws.services.cognitoidentity.model.NotAuthorizedException("Invalid login token. Issuer doesn't match providerName");
            }
            key = identityPoolId + "|" + claims.optString("sub");
        } else {
            // A guest whose identity id is unknown here gets a new one, whereas Cognito's
            // GetCredentialsForIdentity answers ResourceNotFoundException for an unknown id; also
            // only the first entry of logins is used, where Cognito takes several providers at
            // once.
            key = identityId != null && identities.containsKey(identityId) ? identityId : null;
        }
        String id = key == null ? null : identities.get(key);
        if (id == null) {
            id = REGION + ":" + UUID.randomUUID();
            identities.put(key == null ? id : key, id);
        }
        long expires = System.currentTimeMillis() + HOUR;
        String accessKey = "ASIA" + randomToken(12).toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "X");
        issuedKeys.put(accessKey, expires);
        // Only an identity id, an access key id and an expiry come back, where Cognito's
        // credentials also hold a secret key and a session token.
        return new Credentials(id, accessKey, new Date(expires));
    }

    /** Refuses a service call unless this service handed out the caller's credentials and they are still good. */
    public static void checkCredentials(AWSCredentialsProvider provider, String serviceName) {
        AWSCredentials credentials = provider == null ? null : provider.getCredentials();
        Long expires;
        synchronized (CognitoService.class) {
            expires = credentials == null ? null : issuedKeys.get(credentials.getAWSAccessKeyId());
        }
        // Only the access key id is checked, not a request signature, and an expired key gets the
        // same invalid-token message, whereas AWS answers an expired session token with
        // ExpiredTokenException.
        if (expires == null || expires <= System.currentTimeMillis()) {
            throw new AmazonServiceException("The security token included in the request is invalid.", serviceName);
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(User user, String password) {
        return Base64.getEncoder().encodeToString(hmac(user.sub + ":" + password));
    }

    private static String sixDigits() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
