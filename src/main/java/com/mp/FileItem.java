/*
 * Pairs a file name with bytes read eagerly from a stream; WebUtils writes these bytes into
 * multipart bodies and reuses read to load HTTP replies.
 */
package com.mp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/* 上传的文件：构造时即读入内容，之后调用方可关闭流 */
public class FileItem {

    private final String fileName;
    private final byte[] content;

    public FileItem(String fileName, InputStream in, int length) throws IOException {
        this.fileName = fileName;
        this.content = read(in, length);
    }

    /* length 为 0 时读到流末尾；大于 0 时只读 length 个字节 */
    static byte[] read(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Zero or negative length means no limit; for length 10000 the reads ask for 8192 and then
        // 1808 bytes.
        int left = length > 0 ? length : Integer.MAX_VALUE;
        int count;
        // The loop also ends when the stream runs out, so a short stream yields fewer than length
        // bytes without any error.
        while (left > 0 && (count = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
            out.write(buffer, 0, count);
            left -= count;
        }
        return out.toByteArray();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what later calls
     * return.
     */
    public byte[] getContent() {
        return content;
    }
}
