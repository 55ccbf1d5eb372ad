package unnamed;

import javax.security.auth.x500.X500Principal;

/**
 * Finds attribute values in the RFC 2253 form of a principal. Parse state lives in fields, so one
 * instance runs one findValue at a time.
 */
public final class DistinguishedNameParser {

    /** The distinguished name to parse. */
    public final String dn;

    /** The distinguished name length. */
    public final int length;

    /** The position of the last read byte. */
    public int pos;

    /** The position of the beginning of an attribute. */
    public int beg;

    /** The position of the ending of an attribute. */
    public int end;

    /** The position of the ending of an attribute value, before trailing spaces. */
    public int valueEnd;

    /** The distinguished name char array. */
    public char[] chars;

    public DistinguishedNameParser(X500Principal x500Principal) {
        // get the string in RFC 2253 format because this must be the format of
        // the string we will be parsing
        dn = x500Principal.getName("RFC2253");
        length = dn.length();
    }

    /**
     * Parses a regular AttributeValue (<string> in the RFC).
     * @return the escaped String AttributeValue
     * @throws IllegalStateException if AttributeValue is malformed
     */
    public final String readPlainValue() {
        // record the beginning value
        // we don't omit leading spaces here; someone else is welcome to trim()
        beg = end = pos;
        // Unescaped text is compacted in place, with end trailing pos, e.g. "a\,b" yields "a,b".
        // Inner spaces are kept, and trailing spaces before a separator or the end are dropped.
        while (pos < length) {
            switch (chars[pos]) {
                case '+':
                case ',':
                case ';':
                    // we are finished parsing
                    return new String(chars, beg, end - beg);
                case '\\':
                    // escaped character
                    chars[end++] = readEscapedChar();
                    // readEscapedChar leaves pos on the last char of the escape; this steps past
                    // it.
                    pos++;
                    break;
                case ' ':
                    // we might be finished, but it depends if this is trailing
                    // whitespace
                    valueEnd = end;
                    pos++;
                    chars[end++] = ' ';
                    while (pos < length && chars[pos] == ' ') {
                        chars[end++] = ' ';
                        pos++;
                    }
                    if (pos == length || chars[pos] == ',' || chars[pos] == '+'
                        || chars[pos] == ';') {
                        // we are finished parsing here
                        return new String(chars, beg, valueEnd - beg);
                    }
                    break;
                default:
                    chars[end++] = chars[pos++];
            }
        }
        return new String(chars, beg, end - beg);
    }

    /**
     * Finds the next matching keyword and return its corresponding value.
     *
     * @param keyword the keyword to be searched
     * @return the value to the next matching keyword
     * @throws IllegalStateException if DN is malformed
     */
    public String findValue(String keyword) {
        pos = 0;
        beg = 0;
        end = 0;
        valueEnd = 0;

        // A fresh copy each call, because the value readers overwrite chars in place.
        chars = dn.toCharArray();

        String k = readKeyword();
        if (k == null) {
            // the DN must be empty
            return null;
        }

        String value;
        while (true) {
            // A keyword with nothing after '=' at the end of the DN gives null.
            if (pos == length) {
                return null;
            }
            // search for the next matching keyword;
            // the value readers can throw IllegalStateException
            switch (chars[pos]) {
                case '"':
                    value = readQuotedValue();
                    break;
                case '#':
                    value = readHexString();
                    break;
                case '+':
                case ',':
                case ';':
                    // A separator right after '=' means an empty value.
                    value = "";
                    break;
                default:
                    value = readPlainValue();
                    break;
            }

            // The first match in DN order is returned, ignoring case, so "cn" matches "CN".
            if (keyword.equalsIgnoreCase(k)) {
                return value;
            }

            if (pos >= length) {
                return null;
            }
            if (chars[pos] == ',' || chars[pos] == ';' || chars[pos] == '+') {
                pos++;
            } else {
                // char is not a AttributeValue separator
                throw new IllegalStateException("Malformed DN: " + dn);
            }
            // Skip whitespace between ',' or '+' and next Attribute.
            k = readKeyword();
            if (k == null) {
                throw new IllegalStateException("Malformed DN: " + dn);
            }
        }
    }

    /**
     * Reads two bytes containing hexadecimal data.
     * @param p the index of the first byte
     * @return the value of integer
     */
    public final int hexByte(int p) {
        // Needs hex digits at both p and p + 1.
        if (p + 1 >= length) {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        int b;
        char c1 = chars[p];
        if (c1 >= '0' && c1 <= '9') {
            // E.g. "4F" gives (4 << 4) + 15 = 79.
            b = (c1 - '0') << 4;
        } else if (c1 >= 'a' && c1 <= 'f') {
            b = (c1 - 'a' + 10) << 4;
        } else if (c1 >= 'A' && c1 <= 'F') {
            b = (c1 - 'A' + 10) << 4;
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        char c2 = chars[p + 1];
        if (c2 >= '0' && c2 <= '9') {
            b += c2 - '0';
        } else if (c2 >= 'a' && c2 <= 'f') {
            b += c2 - 'a' + 10;
        } else if (c2 >= 'A' && c2 <= 'F') {
            b += c2 - 'A' + 10;
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        return b;
    }

    /**
     * Unescapes a character. The first character of the escape sequence
     * is expected in the chars[pos] before the method is called.
     * Increments pos value to the last symbol of the escape sequence.
     *
     * @return the unescaped character
     * @throws IllegalStateException if the escape sequence is malformed
     */
    public final char readEscapedChar() {
        pos++;
        if (pos == length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        char c = chars[pos];
        switch (c) {
            case ',':
            case '=':
            case '+':
            case '<':
            case '>':
            case '#':
            case ';':
            case ' ':
            case '\\':
            case '\"':
            case '*':
            case '%':
            case '_':
                return c;
            default:
                // read escaped UTF8
                return readUtf8Escape();
        }
    }

    /**
     * Reads hex digits in pairs and converts them to a UTF-8 character.
     * Leading position contains the first pair of hex digits.
     * Increments pos field.
     * @return the UTF-8 encoded character.
     * @throws IllegalStateException if escape sequence is malformed.
     */
    public final char readUtf8Escape() {
        // read the UTF-8 encoded character
        int b = hexByte(pos);
        // pos now sits on the second digit of the first pair.
        pos++;
        int count;
        int res;
        if (b < 0x80) {
            return (char) b;
        } else if (b >= 0xC0 && b <= 0xF7) {
            if (b < 0xE0) {
                res = b & 0x1F;
                count = 1;
            } else if (b < 0xF0) {
                res = b & 0x0F;
                count = 2;
            } else {
                res = b & 0x07;
                count = 3;
            }
        } else {
            // Continuation bytes and bytes from F8 up cannot lead a sequence.
            return '?';
        }

        for (int k = 0; k < count; k++) {
            pos++;
            if (pos == length || chars[pos] != '\\') {
                return '?';
            }
            pos++;
            int p = hexByte(pos);
            pos++;
            // Each following byte must be 10xxxxxx; otherwise the result is '?'.
            if ((p & 0xC0) != 0x80) {
                return '?';
            }
            res = (res << 6) + (p & 0x3F);
        }
        // The cast keeps only the low 16 bits, so 4-byte results above 0xFFFF do not survive.
        return (char)res;
    }

    /**
     * Reads raw data in hexadecimal form.
     * Used for AttributeValue parsing.
     * @return the encoded String
     * @throws IllegalStateException if the hex string is malformed
     */
    public final String readHexString() {
        /*
         * We have a string of the form #010F28BD... (i.e. a hex value).
         */
        if (pos + 4 >= length) {
            // Needs '#' plus at least four more chars.
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        beg = pos;
        pos++;

        while (true) {
            if (pos == length) {
                end = pos;
                break;
            }
            switch (chars[pos]) {
                case '+':
                case ',':
                case ';':
                    end = pos;
                    break;
                case ' ':
                    end = pos;
                    pos++;
                    while (pos < length && chars[pos] == ' ') {
                        pos++;
                    }
                    break;
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    // we turn this into a lowercase form
                    chars[pos] += 'a' - 'A';
                    pos++;
                    continue;
                default:
                    pos++;
                    continue;
            }
            // we are finished parsing
            break;
        }
        // end - beg counts '#' plus digits, so it must be odd and at least 5: "#0401" passes,
        // "#041" fails.
        if ((end - beg) < 5 || (end - beg) % 2 == 0) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        // the decoded bytes only validate the digits; the raw hex form is returned
        byte[] encoded = new byte[(end - beg) / 2];
        // Starts after '#'; hexByte throws on any non-hex digit.
        for (int i = beg + 1, j = 0; j < encoded.length; i = i + 2, j++) {
            encoded[j] = (byte) hexByte(i);
        }

        return new String(chars, beg, end - beg);
    }

    /**
     * Parses an AttributeType in a Distinguished Name.
     *
     * @return the captured AttributeType
     * @throws IllegalStateException if a parsing error occurs
     */
    public final String readKeyword() {
        // Skip whitespace between ',' or '+' and next Attribute.
        while (pos < length && chars[pos] == ' ') {
            pos++;
        }
        if (pos == length) {
            // the end of DN has been found
            return null;
        }
        // mark the beginning of attribute type
        beg = pos;
        // The first char is taken as-is, so a keyword has at least one char.
        pos++;
        // read until we find an "=" or whitespace
        while (pos < length && chars[pos] != '=' && chars[pos] != ' ') {
            pos++;
        }
        if (pos >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }
        // mark the end of attribute type
        end = pos;
        if (chars[pos] == ' ') {
            // skip trailing whitespace between attribute type and '='
            while (pos < length && chars[pos] == ' ') {
                pos++;
            }

            if (chars[pos] != '=' || pos == length) {
                // the unexpected character is encountered
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
        }
        pos++; // position char immediately after '='

        // skip space between '=' and attribute value
        while (pos < length && chars[pos] == ' ') {
            pos++;
        }

        // in an OID the attrType will be prefixed with OID. and we want to
        // remove this.
        if (end-beg > 4) {
            if (chars[beg + 3] == '.' &&
                (chars[beg] == 'O' || chars[beg] == 'o') &&
                (chars[beg+1] == 'I' || chars[beg+1] == 'i') &&
                (chars[beg+2] == 'D' || chars[beg+2] == 'd')) {

                beg = beg + 4;
            }
        }

        return new String(chars, beg, end - beg);
    }

    /**
     * Parses a quoted AttributeValue (QuotedString in the RFC).
     *
     * @return the escaped String AttributeValue
     * @throws IllegalStateException if AttributeValue is malformed
     */
    public final String readQuotedValue() {
        // record the beginning value
        // we don't omit leading spaces here; someone else is welcome to trim()
        end = beg = pos + 1;
        // gobble until we see a '"'
        pos++;
        while (true) {
            if (pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
            switch (chars[pos]) {
                case '\\':
                    // escaped character
                    chars[end] = readEscapedChar();
                    break;
                case '"':
                    // consume the '"'
                    pos++;
                    // Spaces after the closing quote are skipped so pos lands on the separator.
                    while (pos < length) {
                        if (chars[pos] == ' ') {
                            // skip this whitespace, it's ignored
                            pos++;
                        } else {
                            // we are finished parsing
                            return new String(chars, beg, end - beg);
                        }
                    }
                    return new String(chars, beg, end - beg);
                default:
                    chars[end] = chars[pos];
                    break;
            }
            pos++;
            end++;
        }
    }

}
