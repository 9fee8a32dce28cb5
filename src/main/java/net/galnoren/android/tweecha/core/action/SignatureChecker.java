/*
 * Decides whether the running app's signature is accepted, checking a cached preference first and
 * a fixed encrypted reference second. Edition.getStoreSecret and getStoreToken call it on every
 * request to choose which literal set to return, so its result changes what those methods hand
 * out.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;

import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.crypto.AesCipher;
import net.galnoren.text.StringUtils;

/**
 * signature judgement class
 */
public class SignatureChecker {

	public static boolean isSignatureValid(final Context context) {
		boolean result = false;
		final String hash = AppUtils.getAppSignature(context);
		// When no "signature" preference has been stored, the default "[Undefined]" is what gets
		// compared, so the first call on a fresh install falls through to the encrypted
		// comparison.
		if(StringUtils.isEqual(hash, PreferenceStore.getString(context, "signature", "[Undefined]"))) {
			result = true;
		} else {
			// The hash is encrypted with itself as both the text and the key, and the output is
			// compared with the constant; nothing is decrypted, so acceptance needs the encrypted
			// output to reproduce the constant exactly.
			result = StringUtils.isEqual(
				"Gtm6K6DeBb20itOhO6rp02snlkUzbuZKfgAn1p7z+abSIZZnLxLanK1ERC8zfKvnV5qua7sLR3tpTpWk5aGXsunY4KNd2oume/STPQj749/jzP5W95CL32n73w+ZHLVbn6KbzzF+Y6Fnr8JH3Y6XsmMhPmiBxwu9a+HLKX9vDYBv/d7ssn1gQv2q1fn52QFx22D2yMP2Fc3UUvRJTZ0otNGoL1IVsIochfPH4FGvM7QxFyna1i3I5Hq91jnECHtSrqZAVE+F2uT1xlkV/Jkt6Qf8L8hIrSiuDJfSSYzrY57Xk/hXHrkF8ZUe3GT9w1+vr8QL/LHG4xwwJzOHnNqx18Ya3kJ+9ArDxTGB3n/ZXiryUWMcQvWqS0kfcLIO3Ws0Zdpw2uXN6JuhV/B/V0tGKoTk4dSmSVeXDodsRM5n3I22fRTVJHNqRbkC3QLlR3/nTmYHPE6vzEHukD0s9n8tLE3qi0b4rmKX/mQnVZQ6bXwYAAueIPiSaAQbskOZLtKJa/KLKGKrG8NESQy2qsxGkVLBoiO8a2V1HUSK0lqMJrP2C9gtXe49noTLUaShwIFQ/xm8wkDGGE8LiGAn2QatJ5YZTPFWNlq2Y4sVfyN/wI23t7ezd5F3VsC3xVX15e17d9RTsOLOcw7b9W50LquFH4hHTBEt5zW45Zsb8RXkPzEGGPYzp3Z1+90/JrqppnsJdN7poufaMhI6ahfiYZ1VwEPakHIy0rRU/0ktty7vZGJMSBlbLmQ5usXzPyYYq2Poij7NLUbcTjjYzT721jFD+g4Wu7JrqbKZqd08nvUwWbI1/XgiwoGyL0wsOhd8EetKN3+hml2KShnh74y6PHG8i6pZnWPsulo2er3mZnq0RE9ptn1x0MaXJhVHHpDlxs8+gkqhwgFXhWBA4FGcjTAIzGnorhq25jQHytXkLfYXEQyf9Qgw9VOYMH+09JfySQgHe16F6RtYW1ohPRZ1AN8fhdDA7aqx+eqtnm5NhBOk1y0mdqXlHY2TcOwI/UKef6nHWU1JbpU3TMbDzz8lHlcjpWOFVwRhSN/WczVh6OPC+KPxI8M/w7itLnlT13EkJ/Dc4ZJaBIz3zUHOcFLvxycaxrHUAJMF9OjPdmBz+T96ixAF2SqeCtbEYzxUAWazXHlbCFQIQSeRn2LNHOmSBU3JsvADqg0lLIMrnTsZgVQyISajk/niTMuO9/9DIZgWTumt9ic2six58ZJMvksMw9Lq5tkNwUZQkiS6N514rU6urHDSkqqGnpRzgVZj6ytIXNH1cBFhOFQjbJ3BH4O7FHIhVcni+9ld2le4M/FcaYb+AG5TkmEZXtXvbu63K8xziMXz0z1Syv3gGCeIlmLjhb/AkyGl7gxhRxCjBT2eC3dd1dyViqCQ2CoCOSAAVUDNoj3irVL0oMoErzgES5ZaNTf3xBFXp/uW2ZKlxOMTB/vIfNhJhWgSVVtHPk/xLopumsd37S3RPjZ1jVuQvWC/GOC+LuGn0tQmZC7dBruh7LOvwizvPkg6cKKH8j8Rh1aAEN6252bIugrc3mAL32dcXAC14kWQM/ppat/SeMDYXFaiTvOpfv+pVN6dzHFfgq6enM21RMjh179LXi5wA2cfXd6yX6wWfDkUU0Lhkl2GCQZO1E339SrR+IrTtsk3icJGj5XupdlmnuyP34MNN8VsABq0WgWo0oy0KlvNJ1rVDU/4hpUL4fDks81C63yW/p/H16Sq7A+2+eD7NKPUxlBNNeOYrqJjsnqzOwdhgLLbKT8V/IescshOYA7vn6Q1yFvzaBEOSt3fTFsGa+ZjbtxDL/YlpHO/GcEyIdImjubH97NAicFSbZSVp1xkevRKL0Lkm/axaTT829n0twAqJArrBTfXwA4aDhmfvFqVF7KZN4NEEHra6dre3+b8CMPOLv7W4G+KFVa4ypXp2fUcOqwjoN/QDl2J2hg/T86B6C7K6cIYTf0zT0Kt2SqbPB70SeMqcqIPWL3Ijzrd1PQO3SYASk14vOIQ9VkQS+nWXAWIHwbkIPjrIzok+t9BL2oA5LlS1qF/WG/A6WgHtBN+/l/sdznzmkfrKzspV7TX9uoih17gfMIHwJ0JLTXbaTVJ8mg4MsWY9YeGvL5GpfMVaI0wjhOOGadIj1XLw6YmrLD6GDyY3DWbm1sPEAih5kMKXs+eWz8AtlJh/dTwYoCrbej2Bt2bSd0f9U/jiuMZJJX2h5sT0n7Nd6mqImMcxV6cAyGaz4F14NSjK3wtY0PHkwpOzDTKZrIRhLhHO5wFiS/9TV++TplgCeWW3kzjX0EuVMsNSS7vEJWMKAesOk6IYY0KBCkv2ggMUNlpxJtBQX7u3d/EAcnp/UuoF/ewZjGMJuWK4dzdNTQKmR46aXa+SSbpoPGFBbg/WGrbCv9PW625lRjMkC61/sJmZUFRGmqI7fKlIDcx",
				AesCipher.encrypt(hash, hash));
			// Storing the accepted hash lets later calls pass on the preference comparison without
			// encrypting again; a failed check writes nothing, so the encryption repeats on every
			// later call.
			if(result)
				PreferenceStore.putString(context, "signature", hash);
		}
		return result;
	}

}
