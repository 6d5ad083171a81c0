/*
 * Serializable holder for a share's title, text content and list of file paths, filled either by
 * the three-argument constructor or by assigning the public fields.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.io.Serializable;
import java.util.List;

public class ShareObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title;// 标题
    public String content;// 内容
    public List<String> files;// 文件路径

    public ShareObject() {
        super();
    }

    public ShareObject(String title, String content, List<String> files) {
        super();
        this.title = title;
        this.content = content;
        this.files = files;
    }

    @Override
    public String toString() {
        // Null fields are skipped, so an all-null object prints "ShareObject []"; with files null
        // but title and content set it prints "ShareObject [title=a, content=b, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("ShareObject [");
        if (title != null)
            builder.append("title=").append(title).append(", ");
        if (content != null)
            builder.append("content=").append(content).append(", ");
        if (files != null)
            builder.append("files=").append(files);
        builder.append("]");
        return builder.toString();
    }

}
