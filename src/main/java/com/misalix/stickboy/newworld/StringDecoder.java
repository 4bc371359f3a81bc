/*
 * Checks and expands run-length strings in which N[...] repeats its contents N times and brackets
 * can nest, so "2[a3[b]]" becomes "abbbabbb". check does one linear scan and tracks only bracket
 * depth. decode uses a single list as a stack holding repeat counts, '[' markers and text, and
 * merges neighbouring text so each level has at most one string on top.
 */
package com.misalix.stickboy.newworld;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于解码一些字符串，比如：2[ab]c --> ababc
 */
public class StringDecoder {

    /**
     * 检查格式是否合法：[a-zA-Z]([0-9]+\[)*[a-zA-Z]+\]*
     * @param charSequence 待检查的字符串
     * @return 为空或格式合法时返回true
     */
    public static boolean check(CharSequence charSequence) {
        if (charSequence == null) return true;
        int length = charSequence.length();
        if (length == 0) return true;
        int brace = 0;
        // Letters are skipped; a digit run must end right at '[' and counts as an opening; any
        // other character fails. Example: "2[ab]c" passes, "2a" and "ab]" fail.
        for (int i = 0; i != length; i++) {
            char c = charSequence.charAt(i);
            boolean is_char = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            if (is_char) continue;

            // 数字后面必须紧跟[符号
            boolean is_digit = c >= '0' && c <= '9';
            if (is_digit) {
                // This loop leaves i on the first non-digit, and the for loop's i++ then steps
                // past the '['.
                while (++i < length) {
                    c = charSequence.charAt(i);
                    if (c < '0' || c > '9') {
                        break;
                    }
                }
                if (i != length && c == '[') {
                    brace++; // [ operator
                    continue;
                }
                return false;
            }

            if (c == ']') { // right ] operator
                if (--brace < 0) {
                    return false;
                }
                continue;
            }
            return false;
        }
        // Unclosed brackets fail; closings without an opening already failed inside the loop.
        return brace == 0;
    }

    /**
     * 3[a]b --> aaab
     */
    public static String decode(CharSequence charSequence) {
        StringBuilder sb = new StringBuilder();
        List<Object> stack = new ArrayList<Object>();

        int number = 0;// base 10
        int length = charSequence.length();
        int i = 0;
        while (i < length) {
            char c = charSequence.charAt(i);
            if (c >= '0' && c <= '9') {
                // Each digit run is pushed as one Integer, so "12[a]" repeats 12 times.
                number = c - '0';

                while (++i < length) {
                    c = charSequence.charAt(i);
                    if (c < '0' || c > '9') {
                        break;
                    }
                    number = number * 10 + (c - '0');
                }
                stack.add(number);

            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // The string builder is reused, so it is cleared before each new text.
                sb.setLength(0);

                // 与前面的字符串合并
                if (stack.size() > 0) {
                    Object last = stack.get(stack.size() - 1);
                    if (last instanceof String) {
                        // Text right after a finished group or a letter run is joined with it, so
                        // "2[a]b" ends as the single string "aab".
                        sb.append((String) stack.remove(stack.size() - 1));
                    }
                }

                sb.append(c);
                // The letter loop and the digit loop leave i on the next unread character, so
                // these branches do not increment i themselves.
                while (++i < length) {
                    c = charSequence.charAt(i);
                    if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                        break;
                    }
                    sb.append(c);
                }
                stack.add(sb.toString());

            } else if (c == '[') {

                stack.add('[');
                i++;
            } else if (c == ']') {
                if (stack.size() < 3) { // check otherwise remove caused exception
                    throw new IllegalArgumentException("not matched pair");
                }
                // Pops the text, the '[' and the count in that order, which holds only when the
                // group has letters. Trace "2[ab]c": the stack [2, '[', "ab"] becomes ["abab"],
                // and then 'c' merges to give "ababc".
                String chars = (String) stack.remove(stack.size() - 1);
                Object brace = stack.remove(stack.size() - 1);
                if (!brace.equals('[')) {
                    throw new IllegalArgumentException("bad char, no matched [");
                }
                int time = (Integer) stack.remove(stack.size()-1);// number
                sb.setLength(0);
                // Text before the count is joined with the expansion, so "x2[a]" becomes "xaa" as
                // a single string.
                if (stack.size()> 0 && stack.get(stack.size() - 1) instanceof String) {
                    sb.append((String) stack.remove(stack.size() - 1));
                }
                for (int repeat = 0; repeat < time; repeat++) {
                    sb.append(chars);
                }
                stack.add(sb.toString());
                i++;
            } else {
                throw new IllegalArgumentException("bad char");
            }
        }
        if (stack.isEmpty()) return "";
        // A well-formed input merges down to one string at index 0; an empty input gives "".
        return (String) stack.get(0);
    }
}
