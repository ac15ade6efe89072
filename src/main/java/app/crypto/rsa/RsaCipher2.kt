/*
 * Encrypts and decrypts strings with RSA and exchanges the results as Base64 text, through one
 * lazily built shared instance. Construction turns a built-in Base64 modulus and a fixed exponent
 * into the public key, which both encrypt and decrypt pass to Cipher.init. encrypt cuts the UTF-8
 * bytes into 117-byte slices, finishes each slice with its own doFinal call, joins the outputs and
 * Base64-encodes them. decrypt Base64-decodes first, then processes 128-byte slices the same way
 * and rebuilds a string. Key generation, private-key parsing and file output are private helpers
 * that keep their results in the same key fields.
 */
package app.crypto.rsa

import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

class RsaCipher2 {

    val keyAlgorithm: String = "RSA"

    private val publicKeyFileName = "RSAPublicKey"
    private val privateKeyFileName = "RSAPrivateKey"
    val signatureAlgorithm = "MD5withRSA"
    var publicKeyString = "ytP+zNFBup/xh/CpdNnSLz6rNBiNaxhc2hp0Zf5iIPRoORppd1GHAjTpVHsWj2xE4EdyhxDdOfJHc2qOt/zOtGjXoOtfjycWYDyQhC2hAlRLa/ZK3U3w1rKmKe996iMK+bDktuszsw9o3TKFIXrQVqp8byqPxG0C21DDSso8HWk="
    /**
     * parsePublicKey uses its own "AQAB" literal, so changing this field alone does not change the
     * key.
     */
    var exponent = "AQAB"
    var privateKeyString = ""

    /**
     * Plaintext bytes per doFinal call in encrypt. For example, 250 input bytes become slices of
     * 117, 117 and 16.
     */
    private val maxEncryptBlock = 117
    /**
     * Input bytes per doFinal call in decrypt. 128 equals keySize 1024 bits divided by 8.
     */
    private val maxDecryptBlock = 128
    private val keySize = 1024

    private var publicKey: PublicKey? = null
    private var privateKey: PrivateKey? = null

    init {
        // A Base64 or key-spec failure here is thrown from the constructor, and so from the first
        // read of instance.
        publicKey = parsePublicKey(this.publicKeyString)
    }

    private fun generateKeyPair() {
        val keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm)
        keyPairGen.initialize(keySize, SecureRandom())
        val keyPair = keyPairGen.generateKeyPair()
        // 获取公钥
        publicKey = keyPair.public
        // 获取私钥
        privateKey = keyPair.private
        // 获取私钥编码后的字节组
        val privateKeyBytes = privateKey?.encoded
        // 获取公钥编码后的字节组
        val publicKeyBytes = publicKey?.encoded
        val str_public_key = Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP)
        val str_private_key = Base64.encodeToString(privateKeyBytes, Base64.NO_WRAP)
        Log.d("RSACipherUtil", "公钥：$str_public_key")

        // Overwrites the string fields, so later reads see the generated key pair instead of the
        // built-in values.
        this.publicKeyString = str_public_key
        this.privateKeyString = str_private_key
    }

    private fun saveKeyToFile() {

        var publicKeyOut: ObjectOutputStream? = null
        var privateKeyOut: ObjectOutputStream? = null
        try {
            // These are relative file names, so the files are created in the process's working
            // directory.
            publicKeyOut = ObjectOutputStream(FileOutputStream(publicKeyFileName)) // 公钥文件名
            privateKeyOut = ObjectOutputStream(FileOutputStream(privateKeyFileName)) // 私钥文件
            publicKeyOut.writeObject(publicKey)
            privateKeyOut.writeObject(privateKey)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            publicKeyOut?.close()
            privateKeyOut?.close()
        }

    }

    private fun parsePrivateKey(dataString: String): PrivateKey {
        val dataBytes = Base64.decode(dataString, Base64.NO_WRAP)
        val pkcs8EncodedKeySpec = PKCS8EncodedKeySpec(dataBytes)
        val fact = KeyFactory.getInstance(keyAlgorithm)
        return fact.generatePrivate(pkcs8EncodedKeySpec)
    }

    private fun parsePublicKey(dataString: String): PublicKey {
        // 对字符串进行 Base64 解码得到模数，指数固定取 "AQAB" 解码后的值
        val modulusArray = Base64.decode(dataString, Base64.NO_WRAP)
        val exponentArray = Base64.decode("AQAB", Base64.NO_WRAP)

        // Signum 1 reads the bytes as a positive magnitude, so a set high bit cannot make the
        // modulus negative.
        val keySpec = RSAPublicKeySpec(BigInteger(1, modulusArray), BigInteger(1, exponentArray))
        val fact = KeyFactory.getInstance(keyAlgorithm)
        return fact.generatePublic(keySpec)
    }

    fun encrypt(data: String): String? {
        var result: String? = null
        //使用默认RSA
        val cipher = Cipher.getInstance(keyAlgorithm)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val dataBytes = data.toByteArray()
        val inputLen = dataBytes.size
        val out = ByteArrayOutputStream()
        var offSet = 0
        var cache: ByteArray
        var i = 0
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxEncryptBlock) {
                cache = cipher.doFinal(dataBytes, offSet, maxEncryptBlock)
            } else {
                // The last slice takes only the remaining bytes. Empty input skips the loop and
                // returns the Base64 of zero bytes.
                cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet)
            }
            out.write(cache)

            i++
            offSet = i * maxEncryptBlock
        }
        out.close()
        result = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        return result
    }

    fun decrypt(data: String?): String? {
        //使用默认RSA
        val cipher = Cipher.getInstance(keyAlgorithm)
        cipher.init(Cipher.DECRYPT_MODE, publicKey)
        // The whole input is decoded before slicing, so data must be the concatenated output
        // blocks in one Base64 string.
        val dataBytes = Base64.decode(data, Base64.NO_WRAP)
        val inputLen = dataBytes.size
        val out = ByteArrayOutputStream()
        var offSet = 0
        var cache: ByteArray
        var i = 0
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxDecryptBlock) {
                cache = cipher.doFinal(dataBytes, offSet, maxDecryptBlock)
            } else {
                cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet)
            }
            out.write(cache)

            i++
            offSet = i * maxDecryptBlock
        }
        out.close()
        val decryptedData = out.toByteArray()
        // The bytes are decoded as UTF-8, which is Kotlin's default here and the same charset
        // toByteArray uses in encrypt.
        return String(decryptedData)
    }

    companion object SingletonAccess {

        /**
         * SYNCHRONIZED ensures that concurrent first accesses build exactly one instance through
         * LazyInstanceFactory.
         */
        private val lazyInstance: Lazy<RsaCipher2> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = LazyInstanceFactory)

        /**
         * Delegating to lazyInstance means construction and public-key parsing happen on the first
         * read of this property.
         */
        val instance: RsaCipher2 by lazyInstance

    }
}
