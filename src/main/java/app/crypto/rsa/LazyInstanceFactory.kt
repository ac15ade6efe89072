/*
 * Supplies the initializer that builds a fresh RsaCipher2 for the lazy singleton.
 */
package app.crypto.rsa

internal object LazyInstanceFactory : () -> RsaCipher2 {

    override fun invoke(): RsaCipher2 {
        return RsaCipher2()
    }
}
