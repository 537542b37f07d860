/*
 * Decides console and file log output from an XML file named logsetting at the root of external
 * storage. refresh parses the file with SAX. The inner handler clears the four sets when the
 * document starts, then fills them from level and tag elements nested inside console or file
 * elements. The CORE level is always allowed. If storage is not mounted or the file is absent, the
 * sets keep their contents; at construction they are empty, so only CORE passes.
 */
package com.cmcm.cmcar.util.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 使用本地配置（即log文件控制）方式的日志输出策略
 */
public class CMLogLocalSetting implements ICMLogSetting {
    /**
     * The leading slash separates the name from the storage directory path it is appended to.
     */
    private static final String logFileName = "/logsetting";

    private Set<Level> mConsoleEnableLevel = new TreeSet<Level>();
    private Set<String> mConsoleEnableTag = new TreeSet<String>();
    private Set<Level> mFileEnableLevel = new TreeSet<Level>();
    private Set<String> mFileEnableTag = new TreeSet<String>();

    public CMLogLocalSetting() {
        refresh();
    }

    @Override
    public boolean isWriteConsoleEnable(Level level, String tag) {
        // A message passes if its level or its tag is listed. For example, WARN with tag "net"
        // passes when either WARN or "net" appears under console.
        if (level == Level.CORE || mConsoleEnableLevel.contains(level)) {
            return true;
        } else if (mConsoleEnableTag.contains(tag)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWriteFileEnable(Level level, String tag) {
        if (level == Level.CORE || mFileEnableLevel.contains(level)) {
            return true;
        } else if (mFileEnableTag.contains(tag)) {
            return true;
        }
        return false;
    }

    public void refresh() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + logFileName);
        }

        if (file != null && file.exists()) {
            FileReader reader = null;
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                XMLReader xreader = factory.newSAXParser().getXMLReader();
                ContentHandler handler = new ContentHandler();
                xreader.setContentHandler(handler);
                // 不加载外部实体
                xreader.setEntityResolver(handler);
                reader = new FileReader(file);
                xreader.parse(new InputSource(reader));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The two flags record whether the parser is inside a console or a file element. That decides
     * which pair of sets a level or tag element fills.
     */
    private class ContentHandler extends DefaultHandler {
        private boolean mIsConsoleSettings = false;
        private boolean mIsFileSettings = false;

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startDocument() throws SAXException {
            mConsoleEnableLevel.clear();
            mConsoleEnableTag.clear();
            mFileEnableLevel.clear();
            mFileEnableTag.clear();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("console".equals(qName)) {
                mIsConsoleSettings = true;
            } else if ("file".equals(qName)) {
                mIsFileSettings = true;
            } else if ("level".equals(qName)) {
                parseLevelNode(attributes);
            } else if ("tag".equals(qName)) {
                parseTagNode(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("console".equals(qName)) {
                mIsConsoleSettings = false;
            } else if ("file".equals(qName)) {
                mIsFileSettings = false;
            }
        }

        private void parseTagNode(Attributes attributes) {
            if (attributes != null) {
                String tag = attributes.getValue("name");
                if (!TextUtils.isEmpty(tag)) {
                    // If both flags are set by nesting, console wins. Tags outside both elements,
                    // or with an empty name, are ignored.
                    if (mIsConsoleSettings) {
                        mConsoleEnableTag.add(tag);
                    } else if (mIsFileSettings) {
                        mFileEnableTag.add(tag);
                    }
                }
            }
        }

        private void parseLevelNode(Attributes attributes) {
            if (attributes != null) {
                Level level = parseLevel(attributes.getValue("name"));
                if (level != null) {
                    if (mIsConsoleSettings) {
                        mConsoleEnableLevel.add(level);
                    } else if (mIsFileSettings) {
                        mFileEnableLevel.add(level);
                    }
                }
            }
        }
        
        private Level parseLevel(String level) {
            Level retLevel = null;
            if (!TextUtils.isEmpty(level)) {
                try {
                    // Matching ignores case: "warn" becomes WARN. An unknown name makes valueOf
                    // throw, which is caught and gives null, so that element is skipped.
                    retLevel = Level.valueOf(level.toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                    retLevel = null;
                }
            }
            return retLevel;
        }
    }
}
