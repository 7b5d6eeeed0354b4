/*
 * Issues and verifies HS256-signed JWTs using one process-wide secret and expiry held in static
 * fields. The secret starts as a random key generated each time the class loads, so tokens outlive
 * a restart only if setSecret installs a fixed Base64 secret before they are issued, and changing
 * it invalidates earlier tokens. createToken builds and signs the claims, parseToken and
 * parseTokenFromHeader verify them with the same secret, and getUserFromToken reduces a header to
 * its upper-cased subject.
 */
package core.io.helper;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.security.Key;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TokenHelper {
    private static Logger logger = LoggerFactory.getLogger(TokenHelper.class);

    /**
     * Kept Base64-encoded because createToken and the parsers decode it back to key bytes;
     * setSecret is decoded the same way, so it takes Base64 text.
     */
    private static String SECRET = DatatypeConverter.printBase64Binary(MacProvider.generateKey().getEncoded());

    // in milliseconds, default 24 hours (1 day)
    private static int expiredIn = 86400000;
    /**
     * Affects only tokens created afterwards; as an int of milliseconds it caps the lifetime near
     * 24.8 days (2147483647 ms).
     */
    public static void expiredIn(int milliseconds) {
        logger.info("new expired for new token is " + milliseconds);
        expiredIn = milliseconds;
    }

    public static int getExpiredIn() {
        return expiredIn;
    }

    public static void setSecret(String secret) {
        // A null secret is refused with a bare RuntimeException and the previous secret stays in
        // place.
        if (secret == null)
            throw new RuntimeException();
        logger.info("override secret for generated token");
        SECRET = secret;
    }


    public static String createToken(String id, String issuer, String subject) {
        return createToken(id, issuer, subject, expiredIn);
    }

    /**
     * Packs a token for the subject into a response map with id and issuer both "io"; expires_in
     * is in milliseconds, 86400000 by default, and scope is present with a null value.
     */
    public static Map<String, Object> createTokenObj(String subject) {
        String token = TokenHelper.createToken("io", "io", subject);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("access_token", token);
        result.put("expires_in", TokenHelper.getExpiredIn());
        result.put("scope", null);
        result.put("token_type", "Bearer");
        result.put("status", "success");
        return result;
    }

    public static String createToken(String id, String issuer, String subject, long ttlMillis) {

        //The JWT signature algorithm we will be using to sign the token
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

        // Issue time and expiry come from this one clock reading, so exp lies exactly ttlMillis
        // after iat.
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        //We will sign our JWT with our ApiKey secret
        byte[] apiKeySecretBytes = DatatypeConverter.parseBase64Binary(SECRET);
        // SECRET is decoded on every call, so a setSecret call applies to the next token without
        // restart.
        Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

        //Let's set the JWT Claims
        JwtBuilder builder = Jwts.builder()
                .setId(id)
                .setIssuedAt(now)
                .setSubject(subject.toUpperCase())
                .setIssuer(issuer)
                .signWith(signatureAlgorithm, signingKey);

        //if it has been specified, let's add the expiration
        if (ttlMillis >= 0) {
            // Zero ttl sets exp to the issue time; only a negative ttl leaves the token without an
            // exp claim.
            long expMillis = nowMillis + ttlMillis;
            Date exp = new Date(expMillis);
            builder.setExpiration(exp);
        }

        //Builds the JWT and serializes it to a compact, URL-safe string
        return builder.compact();
    }

    //Validates and reads the JWT
    public static Claims parseToken(String token) {
        //This line will throw an exception if it is not a signed JWS (as expected)
        Claims claims = Jwts.parser()
                .setSigningKey(DatatypeConverter.parseBase64Binary(SECRET))
                .parseClaimsJws(token).getBody();
        // The jjwt parser throws when the signature does not match the current secret or the token
        // has expired; nothing is caught here.
        return claims;
    }

    public static Claims parseTokenFromHeader (String header) {
        // Expects "scheme token" separated by one space; a header without a space throws
        // ArrayIndexOutOfBoundsException and a null header a NullPointerException.
        String token = header.split(" ")[1];
        Claims claims = Jwts.parser()
                .setSigningKey(DatatypeConverter.parseBase64Binary(SECRET))
                .parseClaimsJws(token).getBody();
        return claims;
    }

    public static String getUserFromToken(String header) {
        try {
            // Any failure, from a malformed header to a bad signature, an expired token or a
            // missing subject, is swallowed and yields the empty string.
            String token = header.split(" ")[1];
            Claims claims = parseToken(token);
            String user = claims.getSubject().toUpperCase();
            return user;
        }
        catch (Exception e) {
            return "";
        }
    }
}
