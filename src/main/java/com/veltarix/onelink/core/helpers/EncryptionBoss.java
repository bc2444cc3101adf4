package com.veltarix.onelink.core.helpers;

import com.tozny.crypto.android.AesCbcWithIntegrity;

/**
 * The encryption of the accessory's local API: AES-CBC with an HMAC-SHA256 over IV and cipher text,
 * as done by AesCbcWithIntegrity. Callers use its nested SecretKeys and CipherTextIvMac and its
 * static keys, encrypt and decryptString through this name. A key string is
 * "base64(aes key):base64(hmac key)"; a cipher text travels as "base64(iv):base64(mac):base64(cipher)".
 */
public class EncryptionBoss extends AesCbcWithIntegrity {
}
