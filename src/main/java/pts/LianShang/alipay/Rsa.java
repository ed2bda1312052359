/*
 * Signs order content for Alipay with SHA1withRSA using a Base64 PKCS8 private key and returns the
 * signature in Base64.
 */
package pts.LianShang.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名
 */
public class Rsa {

	/**
	 * 用商户的PKCS8私钥(Base64)对内容做SHA1withRSA签名，返回Base64的签名，失败返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("utf-8"));
			// NO_WRAP keeps the signature on a single line with no line breaks inserted.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a malformed key, is printed, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
}
