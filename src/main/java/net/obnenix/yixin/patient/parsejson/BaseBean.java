/*
 * Base for response beans sharing code and message; jsonToBean parses JSON into a chosen subclass
 * with Gson.
 */
package net.obnenix.yixin.patient.parsejson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * 包含通用参数的Bean基类
 */
public class BaseBean {
    public String code;
    public String message;

    /**
     * 处理json转Bean的方法
     */
    public static <D> D jsonToBean(String json, Class<? extends BaseBean> clz) {
        // Stays null when the JSON is malformed, so callers must check for null.
        D bean = null;

        try {
            Gson gson = new Gson();
            bean = gson.fromJson(json, (Type) clz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return bean;
    }
}
