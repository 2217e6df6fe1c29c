package com.zenromex.login.network.bean;

import java.io.File;
import java.io.InputStream;

/**
 * 上传文件的数据.
 */
public class FileUploadBean
{
    /**
     * MIME-TYPE
     * <br>可选
     */
    public String mimeType;
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 文件
     */
    public File file;
    /**
     * 文件输入流.
     */
    public InputStream stream;
    /**
     * 文件的二进制数据.
     */
    public byte[] data;
    
}
