// Stand-in for the business platform's URL service (kd.bos.url): base URL from the system property kd.url.base.
package kd.bos.url;

public class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url.base", "http://localhost");
    }

    public static String getImageFullUrl(String relativePath) {
        return getDomainContextUrl() + (relativePath.startsWith("/") ? "" : "/") + relativePath;
    }
}
