/*
 * Loads feature switches from XML files under an assets folder into a static two-level map: mode
 * to function name to VFunction. initFunction walks the folder recursively and parses each file
 * with a fresh FunctionHandler. That handler builds one name map per document and, at the end of
 * the document, stores it under the document's mode, replacing any earlier map for that mode.
 * Lookups only read this map, so initFunction must run before them for the XML to have any effect.
 */
package com.bririrex.app.sdk.utils.function;

import android.content.Context;
import android.text.TextUtils;

import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FunctionUtils {

    /**
     * Static and shared by every file parse and every lookup; getModeMap hands out this same map,
     * not a copy.
     */
    private static Map<String, Map<String, VFunction>> modeMap = new HashMap<>();//<mode,目录树下的所有function实例>目录树模板

    private static final String TAG = "FunctionUtils";

    public static VFunction getFunction(String mode, String name) {
        // Yields null when either the mode or the name is unknown.
        Map<String, VFunction> functionMap = modeMap.get(mode);
        if (functionMap != null) {
            VFunction function = functionMap.get(name);
            if (function != null) {
                return function;
            }
        }
        return null;
    }

    public static Map<String, Map<String, VFunction>> getModeMap() {
        return modeMap;
    }

    public static void initFunction(String funcFolderName, Context context) {
        SAXParserFactory factory;
        try {
            //开始解析xml
            factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parserAssestFloder(parser, context, funcFolderName);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    /**
     * Any name with a dot is parsed as a file, and any name without one is treated as a folder and
     * listed again.
     */
    private static boolean isFileByName(String fileName) {
        if (fileName.contains(".")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the entry is missing or disabled; for example, an unknown name under mode
     * "app" gives true.
     */
    public static boolean isNotSupprotFunction(String mode, String functionName) {
        VFunction function = getFunction(mode, functionName);
        if (function == null || !function.isEnable()) {
            return true;
        }
        return false;
    }

    /**
     * 查看某模式下某功能是否是使能的，默认为true
     */
    public static boolean isSupprotFunction(String mode, String functionName) {
        VFunction function = getFunction(mode, functionName);
        // Missing entries count as supported here, the opposite default from isNotSupprotFunction;
        // only a present entry whose enable was not "true" yields false.
        if (function == null) {
            return true;
        }
        return function.isEnable();
    }



    private static void parserAssestFloder(SAXParser parser, Context context, String assestFolderName) {
        try {
            //asset中的子目录
            String[] fileNames = context.getAssets().list(assestFolderName);
            // An IOException or SAXException from one file leaves this loop, so the remaining
            // entries of the same folder are skipped. The parent folder's loop goes on, because
            // each recursion catches for itself.
            for (String fileName : fileNames) {
                //是文件而不是文件夹就直接进行解析
                if (isFileByName(fileName)) {
                    // A new handler per file keeps each document's functions and mode apart.
                    parser.parse(context.getAssets().open(assestFolderName + "/" + fileName), new FunctionHandler());
                    continue;
                }
                //递归遍历文件夹
                parserAssestFloder(parser, context, assestFolderName + "/" + fileName);

            }
        } catch (IOException e) {
            VLog.e(TAG, e.toString());
        } catch (SAXException e) {
            VLog.e(TAG, e.toString());
        }
    }


    private static class FunctionHandler extends DefaultHandler {

        String currentMode;
        Map<String, VFunction> functionsByName;
        VFunction currentFunction;

        public FunctionHandler() {
            functionsByName = new HashMap<String, VFunction>();
        }

        @Override
        public void startDocument() {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // If one file holds several fwfunction elements, all its functions are stored under
            // the last mode read.
            if (qName.equals("fwfunction")) {
                currentMode = attributes.getValue(VFunction.FUNCTION_ATTR_MODE);
            } else if (qName.equals("function")) {
                currentFunction = new VFunction();
                currentFunction.init(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Runs for every closing tag, not only function tags, so the closing fwfunction tag
            // stores the last function again under the same name. A later function with a repeated
            // name replaces the earlier one.
            if (functionsByName.containsKey(currentFunction.getName())) {
                functionsByName.remove(currentFunction.getName());
            }
            functionsByName.put(currentFunction.getName(), currentFunction);
        }

        @Override
        public void endDocument() {
            //判断之前是否存在该模式，存在先移除
            if (!TextUtils.isEmpty(currentMode) && modeMap.get(currentMode) != null) {
                modeMap.remove(currentMode);
            }
            // A document with a missing or empty mode attribute is discarded.
            if (!TextUtils.isEmpty(currentMode)) {
                modeMap.put(currentMode, functionsByName);
            }

            //重新初始化
            currentMode = "";
            // A new map, not a cleared one, so the map just placed in modeMap stays intact.
            functionsByName = new HashMap<String, VFunction>();
        }
    }
}
