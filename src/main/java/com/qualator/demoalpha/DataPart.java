/*
 * Assembles a multipart/form-data request body in memory from text fields and files, each part
 * opened by two dashes and the boundary, with its headers ended by a blank CRLF line.
 */
package com.qualator.demoalpha;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

// a file sent as one part of a multipart/form-data request
public class DataPart {

    private String fileName;
    private byte[] content;

    public DataPart(String fileName, byte[] data) {
        this.fileName = fileName;
        // The array is stored as given, so changes the caller makes to it before the body is built
        // show up in the body.
        this.content = data;
    }

    // builds the body: a part a param, then a part a file, then the closing boundary
    static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, ArrayList<DataPart>> files) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A null map is skipped; with both null the body is just the closing delimiter.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Names and values are written as they are, so the boundary must not appear in any
                // of them or in a file's content.
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n");
            }
        }
        if (files != null) {
            for (Map.Entry<String, ArrayList<DataPart>> entry : files.entrySet()) {
                for (DataPart part : entry.getValue()) {
                    // Guessed from the extension, e.g. photo.png gives image/png; an unknown
                    // extension yields null and the part falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(part.fileName);
                    write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: "
                            + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                    bos.write(part.content);
                    write(bos, "\r\n");
                }
            }
        }
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Only headers and text go through UTF-8; file content is written byte for byte.
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
