/*
 * Builds one shared Gson whose factory makes reading of objects, lists and maps tolerant of shape
 * mismatches. For any type other than String, enums, primitives and their boxes, the factory wraps
 * the adapter Gson would otherwise pick. When reading, a JSON string, number or boolean yields
 * null, as does an object where a List is wanted or an array where a non-List is wanted. The
 * mismatched value is consumed so parsing continues, and writing is left unchanged.
 */
package com.milelix.recovery.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class GsonUtils {
  /**
   * Because the factory is registered on this instance, nested field types are read through it as
   * well, so one mismatched field becomes null instead of failing the whole parse.
   */
  private static final Gson GSON = new GsonBuilder()
      .registerTypeAdapterFactory(new ObjectTypeAdapterFactory())
      .create();

  public static Gson getGson() {
    return GSON;
  }

  public static String beanToJSONString(Object bean) {
    return GSON.toJson(bean);
  }

  /**
   * 自定义ObjectTypeAdapterFactory，对复杂类型做容错解析：JSON 值的类型与目标类型不符时返回 null
   */
  public static class ObjectTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      Class<? super T> rawType = type.getRawType();

      // 处理基本类型：String、Integer、Boolean等; enums read their usual string form
      if (rawType == String.class || Enum.class.isAssignableFrom(rawType) ||
          rawType == Integer.class || rawType == int.class ||
          rawType == Boolean.class || rawType == boolean.class ||
          rawType == Double.class || rawType == double.class ||
          rawType == Float.class || rawType == float.class ||
          rawType == Long.class || rawType == long.class ||
          rawType == Short.class || rawType == short.class ||
          rawType == Byte.class || rawType == byte.class ||
          rawType == Character.class || rawType == char.class) {
        // These types therefore never get the null-on-mismatch rule, so a String field still reads
        // a JSON string normally.
        return null; // 让系统使用默认的基本类型适配器
      }

      // 对于复杂类型，使用委托适配器来处理
      final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
      // A Map target counts as non-List, so for example a JSON array read into a Map field becomes
      // null.
      final boolean isList = List.class.isAssignableFrom(rawType); // 判断是否是 List 类型

      return new TypeAdapter<T>() {
        @Override
        public void write(JsonWriter out, T value) throws IOException {
          delegate.write(out, value); // 序列化时保持原有的处理方式
        }

        @Override
        public T read(JsonReader in) throws IOException {
          // 尝试读取 JSON Token
          JsonToken token = in.peek();

          // 如果是字符串、数字或布尔值则跳过并返回 null
          if (token == JsonToken.STRING) {
            in.nextString();  // 跳过字符串
            return null;
          } else if (token == JsonToken.NUMBER) {
            // nextString also accepts a number token and reads it as text, so the number is
            // consumed without being parsed into any numeric type.
            in.nextString();  // 跳过数字
            return null;
          } else if (token == JsonToken.BOOLEAN) {
            in.nextBoolean();  // 跳过布尔值
            return null;
          }

          // 目标是 List 类型但当前是 BEGIN_OBJECT，则跳过
          if (isList && token == JsonToken.BEGIN_OBJECT) {
            in.skipValue();  // 跳过当前的对象
            return null;
          }

          // 目标不是 List 类型但当前是数组，则跳过该数组
          if (!isList && token == JsonToken.BEGIN_ARRAY) {
            in.skipValue();  // 跳过当前数组
            return null;
          }

          // 如果是其他类型（如对象、数组等）继续使用默认机制
          return delegate.read(in);
        }
      };
    }
  }
}
