/*
 * Encrypts request bytes with AesCipher under the current key and wraps them as the codec encoding
 * of "sequence.header.ciphertext", where header is the codec encoding of
 * "clientId.protocolVersion". Responses are codec-decoded, and the segment after the last dot is
 * decrypted with the same key. updateSession replaces the sequence, key or client id when the new
 * values are valid, and refreshHeader recomputes the cached header and sequence text that
 * encodeRequest reads.
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class SignedRequestCodec {
    /**
     * Assigning these public fields directly bypasses refreshHeader, so the cached header and
     * sequence text can go stale; updateSession keeps them in step.
     */
    public String key;
    public long sequence;
    public String sequenceText;
    public String clientId;
    public String protocolVersion;
    public String encodedHeader;

    public SignedRequestCodec(long initialSequence, String initialKey, String clientId) {
        this.sequence = initialSequence;
        this.key = initialKey;
        this.clientId = clientId;
        this.protocolVersion = "1";
        // Fills encodedHeader and sequenceText so the first encodeRequest uses the caches.
        refreshHeader();
    }

    public final byte[] decryptResponse(String responseBody) throws InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        if (responseBody == null || responseBody.isEmpty()) {
            throw new IllegalArgumentException("Response body cannot be null or empty");
        }

        byte[] decodedBytes = CodecUtils.CodecHolder.INSTANCE.decode(responseBody);
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

        // lastIndexOf is used so that dots in the leading parts are skipped; only the final
        // segment is decrypted.
        int lastDotIndex = decodedString.lastIndexOf('.');
        if (lastDotIndex == -1) {
            throw new IllegalArgumentException("Invalid response body format: missing separator");
        }

        String encryptedBytesBase64 = decodedString.substring(lastDotIndex + 1);
        return AesCipher.decrypt(encryptedBytesBase64, key);
    }

    public final String encodeRequest(byte[] requestBytes) throws InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (requestBytes == null) {
            throw new IllegalArgumentException("Request bytes cannot be null");
        }

        String encryptedBytes = AesCipher.encrypt(key, requestBytes);

        StringBuilder builder = new StringBuilder();
        // The cached text is preferred, and the raw long is the fallback. Example: sequence 42 and
        // client id c1 give 42, a dot, the encoding of "c1.1", a dot, then the ciphertext, and the
        // whole string is encoded once more.
        final Object sequenceString = this.sequenceText != null ? this.sequenceText : this.sequence;
        builder.append(sequenceString);
        builder.append(".");
        if (encodedHeader != null) {
            builder.append(encodedHeader);
        } else {
            // Rebuilds the header inline when no cached one exists, using the same
            // "clientId.protocolVersion" form as refreshHeader.
            String clientInfo = clientId + "." + protocolVersion;
            byte[] clientInfoBytes = clientInfo.getBytes();
            String encodedClientInfo = CodecUtils.CodecHolder.INSTANCE.encode(clientInfoBytes);
            builder.append(encodedClientInfo);
        }
        builder.append(".");
        builder.append(encryptedBytes);

        byte[] requestBytesArray = builder.toString().getBytes();

        return CodecUtils.CodecHolder.INSTANCE.encode(requestBytesArray);
    }

    public final void updateSession(long sequenceNumber, String secret, String clientIdentifier) {
        boolean changed = false;

        // Zero or negative sequence numbers are ignored, and so are null or empty secrets and
        // client ids below, keeping the current values.
        if (sequenceNumber > 0 && sequenceNumber != this.sequence) {
            this.sequence = sequenceNumber;
            changed = true;
        }

        if (secret != null && !secret.isEmpty() && !secret.equals(this.key)) {
            this.key = secret;
            changed = true;
        }
        if (clientIdentifier != null && !clientIdentifier.isEmpty() && !clientIdentifier.equals(this.clientId)) {
            this.clientId = clientIdentifier;
            changed = true;
        }

        // The protocol version is always forced back to "1", even if the field was changed
        // directly.
        if (!"1".equals(this.protocolVersion)) {
            this.protocolVersion = "1";
            changed = true;
        }
        // The caches are rebuilt only if something changed, so an update with identical values
        // does no encoding.
        if (changed) {
            refreshHeader();
        }
    }

    public final void refreshHeader() {
        // When clientId is null, the previous encodedHeader is kept; sequenceText is refreshed in
        // every case.
        if (clientId != null && protocolVersion != null) {
            String clientInfo = clientId + "." + protocolVersion;
            try {
                this.encodedHeader = CodecUtils.CodecHolder.INSTANCE.encode(clientInfo.getBytes());
            } catch (Exception ignore) {
                // An encoding failure clears the header, so encodeRequest rebuilds it on each
                // call.
                this.encodedHeader = null;
            }
        }
        this.sequenceText = String.valueOf(sequence);
    }
}
