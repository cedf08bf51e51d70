/*
 * Carries an HTTP result: the status code plus a text body or a response stream. PsServerInfo
 * reads the code and the body, and LsfInstaller reads the code and the stream.
 */
package com.lenovo.lsf.account;

import java.io.InputStream;
import java.io.Reader;

/**
 * PsPushHttpRequest的返回结果
 */
public class PsPushHttpReturn {
    /**
     * Callers here treat anything but 200 as failure, including the default 0.
     */
    private int code;
    private String body;
    private Reader reader;
    private InputStream stream;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }
}
