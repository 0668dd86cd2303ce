/*
 * Builds article HTML from a day or night template in the app assets, parsed with jsoup. It sets
 * the page title and replaces the contents of the elements with ids titleNew and article.
 * readAsset separately returns the whole text of any asset.
 */
package com.belvinia.evnenia.view;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlTemplateLoader {
    private static HtmlTemplateLoader instance = new HtmlTemplateLoader();

    private HtmlTemplateLoader() {
    }

    public static String buildHtml(String title, String article, boolean night) {
        try {

            String key = night ? "html/index-night.html" : "html/index.html";
            Document document = Jsoup.parse(EvneNiaApp.getAppContext().getAssets().open(key), "utf-8", "");
            document.title(title);

            // Both templates must contain these ids, because getElementById returns null when no
            // element matches.
            Element titleElement = document.getElementById("titleNew");
            titleElement.html(title);

            Element body = document.getElementById("article");
            body.html(article);

            return document.toString();

        } catch (IOException e) {
            e.printStackTrace();
            // If a template cannot be opened or read, the result is an empty string.
            return "";
        }
    }

    public static HtmlTemplateLoader getInstance() {
        return instance;
    }

    public String readAsset(String fileName) {
        try (InputStream inputStream = EvneNiaApp.getAppContext().getAssets().open(fileName)) {
            byte[] buffer = new byte[1024];
            int length = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop. bos.toString decodes the
            // bytes with the platform default charset.
            while ((length = inputStream.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            return bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
