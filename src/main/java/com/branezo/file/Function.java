package com.branezo.file;

import com.branezo.file.content.FileBean;

import java.util.List;

/**
 * Receives the entries of a folder once they are loaded.
 */
public interface Function {
    /**
     * The entries are FileBean values, which compare equal by path.
     */
    void invoke(List<FileBean> data);
}
