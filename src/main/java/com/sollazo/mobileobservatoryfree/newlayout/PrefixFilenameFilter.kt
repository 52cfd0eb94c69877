package com.sollazo.mobileobservatoryfree.newlayout

import java.io.File
import java.io.FilenameFilter

/**
 * Filename filter that matches files starting with a constructor-supplied prefix.
 */
class PrefixFilenameFilter(private val prefix: String) : FilenameFilter {

    /**
     * Case-sensitive match on the file name alone; dir is ignored.
     */
    override fun accept(dir: File, name: String): Boolean {
        return name.startsWith(prefix)
    }
}
