/*
 * Provides helpers for Flickr photos. decodeBase58 turns a base 58 photo id into its decimal
 * string. loadPhotoUrls calls the Flickr getInfo REST method, reads the photo's id, secret, server
 * and farm from the XML reply, and writes three static image URLs into a MediaInfo.
 */
package net.galnoren.android.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * FlickrUtils
 */
public final class FlickrUtils {

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 58 進数文字列を 10 進数文字列へ変換します。<br>
     * @param base58
     * @return 10 進数文字列
     */
    public static String decodeBase58(String base58) {

        // Builds the value from the last character backwards, multiplying the place weight n by 58
        // at each step; an empty string gives "0".
        long base10 = 0;
        final String digits = "123456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

        // Example: for "21", '1' (index 0) times 1 is added first, then '2' (index 1) times 58,
        // giving "58".
        for (int i = base58.length(), n = 1; 0 < i; i--, n *= 58) {
            base10 += (long) digits.indexOf(base58.substring(i - 1, i)) * n;
        }
        return String.valueOf(base10);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * Flickr API から写真情報を取得し、各サイズの画像 URL を設定します。<br>
     * @param info
     * @param photoId
     * @param apiKey
     */
    public static void loadPhotoUrls(MediaInfo info, String photoId, String apiKey) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {

        String url = String.format(
                "https://www.flickr.com/services/rest?method=flickr.photos.getInfo&api_key=%s&photo_id=%s",
                apiKey, photoId);

        InputStream input = null;
        try {
            input = new URL(url).openConnection().getInputStream();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Makes the parser reject documents that carry a DOCTYPE declaration; parsers that
                // do not know this feature throw, which the catch below absorbs.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 未対応のパーサーではそのまま続行する
            }
            Document document = factory.newDocumentBuilder().parse(input);

            XPath xPath = XPathFactory.newInstance().newXPath();
            // Takes the first photo element anywhere in the reply; the attribute reads below are
            // relative to it.
            Node photo = (Node) xPath.evaluate("//photo", document, XPathConstants.NODE);

            String id = xPath.evaluate("@id", photo);
            String secret = xPath.evaluate("@secret", photo);
            String server = xPath.evaluate("@server", photo);
            String farm = xPath.evaluate("@farm", photo);

            // The three URLs differ only in the PhotoSize suffix; pageUrl also receives a static
            // image URL, built with the M_240 suffix.
            info.imageUrl = String.format("http://farm%s.static.flickr.com/%s/%s_%s%s.jpg", farm, server, id, secret, PhotoSize.B_1024.getSuffix());
            info.mediaUrl = String.format("http://farm%s.static.flickr.com/%s/%s_%s%s.jpg", farm, server, id, secret, PhotoSize.C_800.getSuffix());
            info.pageUrl = String.format("http://farm%s.static.flickr.com/%s/%s_%s%s.jpg", farm, server, id, secret, PhotoSize.M_240.getSuffix());
        } finally {
            // Closed in finally so the connection stream is released even when parsing or XPath
            // evaluation throws.
            if (input != null) {
                input.close();
            }
        }
    }
}
