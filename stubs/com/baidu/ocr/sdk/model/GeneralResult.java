// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralResult).
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList = new ArrayList<>();
    private String jsonRes;
    private long logId;
    private int direction = -1;

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }

    public void addWord(WordSimple word) {
        wordList.add(word);
    }

    public int getWordsResultNumber() {
        return wordList.size();
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
