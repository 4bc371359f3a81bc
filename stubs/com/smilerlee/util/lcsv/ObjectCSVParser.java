/*
 * Stand-in for the outside lcsv CSV-to-object library (com.smilerlee.util.lcsv), which can't be
 * had: a small working replacement that reads a CSV stream into one object per row.
 */
package com.smilerlee.util.lcsv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads UTF-8 CSV: the first line is a header and is skipped, every further non-blank line gives
 * one T (made with its no-argument constructor), in file order. Each field annotated with
 * {@link Column} takes the cell of its column letter; other fields and columns are left alone.
 * Cells are separated by commas; a cell in double quotes may hold commas, line breaks and doubled
 * quotes. Field types: String (an empty cell gives null), int (empty leaves 0), int[] (the numbers
 * in the cell, split at any other character; empty gives null) and enums (by constant name; empty
 * gives null).
 */
public class ObjectCSVParser<T> {
    final Class<T> cls;
    final List<Field> fields = new ArrayList<>();
    final List<Integer> columns = new ArrayList<>();

    public ObjectCSVParser(Class<T> cls) {
        this.cls = cls;
        for (Field field : cls.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                field.setAccessible(true);
                fields.add(field);
                columns.add(columnIndex(column.name()));
            }
        }
    }

    public List<T> parse(InputStream in) throws IOException {
        List<List<String>> rows = readRows(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        List<T> list = new ArrayList<>();
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            if (row.size() == 1 && row.get(0).isEmpty()) {
                continue;
            }
            try {
                T obj = cls.getDeclaredConstructor().newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    int c = columns.get(i);
                    set(obj, fields.get(i), c < row.size() ? row.get(c) : "");
                }
                list.add(obj);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("bad CSV row " + (r + 1) + " for " + cls.getName(), e);
            }
        }
        return list;
    }

    static int columnIndex(String name) {
        int index = 0;
        for (int i = 0; i < name.length(); i++) {
            index = index * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
        }
        return index - 1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void set(Object obj, Field field, String cell) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cell.isEmpty()) {
            if (!type.isPrimitive()) {
                field.set(obj, null);
            }
        } else if (type == String.class) {
            field.set(obj, cell);
        } else if (type == int.class) {
            field.setInt(obj, Integer.parseInt(cell.trim()));
        } else if (type == int[].class) {
            List<Integer> numbers = new ArrayList<>();
            for (String part : cell.split("[^0-9-]+")) {
                if (!part.isEmpty()) {
                    numbers.add(Integer.parseInt(part));
                }
            }
            int[] array = new int[numbers.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = numbers.get(i);
            }
            field.set(obj, array);
        } else if (type.isEnum()) {
            field.set(obj, Enum.valueOf((Class<? extends Enum>) type, cell.trim()));
        } else {
            throw new IllegalArgumentException("unsupported column type " + type + " of " + field);
        }
    }

    static List<List<String>> readRows(Reader reader) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        int c = reader.read();
        if (c == '\uFEFF') {
            c = reader.read();
        }
        while (c != -1) {
            int next = reader.read();
            if (quoted) {
                if (c == '"' && next == '"') {
                    cell.append('"');
                    next = reader.read();
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append((char) c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && next == '\n') {
                    next = reader.read();
                }
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append((char) c);
            }
            c = next;
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }
}
