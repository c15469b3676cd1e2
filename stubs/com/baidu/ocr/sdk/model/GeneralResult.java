// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralResult).
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList = new ArrayList<>();
    private String jsonRes;

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }

    public void addWord(WordSimple word) {
        wordList.add(word);
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}
