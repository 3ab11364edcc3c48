/*
 * Keeps an Android text field shaped by a mask in which one mask character marks a slot for data:
 * digits for INT, Latin or Cyrillic letters for TEXT. The constructors turn each mask into a regex
 * with one capture group per run of slots. They also build two index maps between display
 * positions and slot numbers. filter then rewrites edits against that state: typed text is
 * overlaid on the current text, matched against the masks and spread into the slots, while
 * deletions put the mask character back. textUnderMask holds the displayed characters, cleanData
 * the entered ones, and cursorPosition the cursor position computed by the last edit, read through
 * getCursorLocation.
 */
package com.vallavik.notebook.android2.EditTextMask;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskInputFilter implements InputFilter {
    /**
     * Maps each display index to the number of slots before it, so a slot's display index maps to
     * its own slot number; for mask "(**)" this gives 0→0, 1→0, 2→1, 3→2.
     */
    private HashMap<Integer, Integer> tumToClean;
    /**
     * Reverse map from slot number to display index, holding slots only; for "(**)" it is 0→1,
     * 1→2.
     */
    private HashMap<Integer, Integer> cleanToTum;

    /**
     * The mask character as a plain string for comparisons; maskSymbolM is the same character
     * escaped for use inside a regex character class.
     */
    private String maskSymbolE;
    private String maskSymbolM;

    /**
     * One string per display position; maskNoData keeps the untouched mask, and cleanData has one
     * entry per slot, "" while the slot is empty.
     */
    private String[] textUnderMask;
    private String[] maskNoData;
    private Vector<String> cleanData;

    private int cursorPosition;
    /**
     * Number of slots in the displayed mask, which is also the size of cleanData.
     */
    private int length;

    /**
     * While true, filter hands the source back unchanged and updates none of the state.
     */
    private boolean systemEdit;

    /**
     * maskReg is the full regex for one mask; groups counts its capture groups, one per run of
     * consecutive mask characters.
     */
    private class Mask {
        public String maskReg;
        public int groups;
    }

    private Mask[] masks;
    private InputType type;
    /**
     * Set by the caller: a one-character delete is rewritten only while this is false, and a
     * multi-character delete only while it is true.
     */
    private boolean selected;

    public MaskInputFilter(String mask, InputType type, char maskSymbol) throws NoStarsException {
        maskSymbolE = new String(new char[] {maskSymbol});
        maskSymbolM = getMaskSymbolM(maskSymbol);

        // Rejecting a mask without slots here keeps cleanToTum.get(0) below from returning null.
        if (!mask.contains(maskSymbolE)) {
            throw new NoStarsException(mask);
        }
        cursorPosition = 0;
        selected = false;
        systemEdit = false;
        this.type = type;

        ArrayList<String> nonEmpty = new ArrayList<String>();
        // split("") yields one string per character; any empty pieces it produces are dropped so
        // indexes match the mask characters.
        textUnderMask = mask.trim().split("");
        for (int i = 0; i < textUnderMask.length; i++) {
            if (textUnderMask[i].length() > 0) {
                nonEmpty.add(textUnderMask[i]);
            }
        }

        textUnderMask = new String[nonEmpty.size()];
        for (int i = 0; i < nonEmpty.size(); i++) {
            textUnderMask[i] = nonEmpty.get(i);
        }

        maskNoData = new String[textUnderMask.length];
        for (int i = 0; i < textUnderMask.length; i++) {
            maskNoData[i] = new String(textUnderMask[i]);
        }

        length = 0;
        tumToClean = new HashMap<Integer, Integer>();
        cleanToTum = new HashMap<Integer, Integer>();

        // Walks the mask once, filling both maps and counting slots into length.
        for (int i = 0; i < textUnderMask.length; i++) {
            tumToClean.put(i, length);
            if (textUnderMask[i].equals(maskSymbolE)) {
                cleanToTum.put(length++, i);
            }
        }

        cleanData = new Vector<String>(length);
        for (int i = 0; i < length; i++) {
            cleanData.add("");
        }

        // The cursor starts on the first slot, e.g. 1 for "(**)".
        cursorPosition = cleanToTum.get(0);

        // For INT and mask "(**)" the finished regex is [^\d\*]*[\(]?([\d\*]{2})[\)]?[^\d\*]*,
        // with the leading and trailing parts absorbing characters that are neither data nor the
        // mask character.
        StringBuilder sb = new StringBuilder();
        if (type == InputType.TEXT) {
            sb.append(("[^A-Za-zа-яА-Я" + maskSymbolM + "]*"));
        } else {
            sb.append(("[^\\d" + maskSymbolM + "]*"));
        }
        int starInLineCount = 0;
        int starsCount = 0;
        Mask m = new Mask();

        int groupCount = 0;
        String symbols[] = mask.trim().split("");

        // A run of mask characters is flushed as one capture group when a literal follows it; the
        // group accepts data or the mask character itself, so partly filled text still matches.
        for (int j = 0; j < symbols.length; j++) {
            String s = symbols[j];
            if (s.equals(maskSymbolE)) {
                starInLineCount++;
                starsCount++;
            } else {
                // add accumulated stars count
                if (starInLineCount > 0) {
                    if (type == InputType.TEXT) {
                        sb.append(("([A-Za-zа-яА-Я" + maskSymbolM + "]{" + starInLineCount + "})"));
                    } else {
                        sb.append(("([\\d" + maskSymbolM + "]{" + starInLineCount + "})"));
                    }
                    starInLineCount = 0;
                    groupCount++;
                }
                // Regex metacharacters are backslash-escaped inside the class; any other single
                // character is used as is, and every literal is optional.
                if (s.matches("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\+\\.\\>]{1}")) {
                    sb.append("[\\" + s + "]?");
                } else {
                    if (s.length() == 1) {
                        sb.append("[" + s + "]?");
                    }
                }
            }
        }
        // Flushes a run of slots that ends the mask, since no literal follows it to trigger the
        // flush.
        if (starInLineCount > 0) {
            if (type == InputType.TEXT) {
                sb.append(("([A-Za-zа-яА-Я" + maskSymbolM + "]{" + starInLineCount + "})"));
            } else {
                sb.append(("([\\d" + maskSymbolM + "]{" + starInLineCount + "})"));
            }
            groupCount++;
        }
        m.groups = groupCount;
        if (type == InputType.TEXT) {
            sb.append(("[^A-Za-zа-яА-Я" + maskSymbolM + "]*"));
        } else {
            sb.append(("[^\\d" + maskSymbolM + "]*"));
        }
        m.maskReg = sb.toString();
        masks = new Mask[1];
        masks[0] = m;
    }

    /**
     * Takes several alternative masks. Only masks[showMask] is displayed and builds the maps and
     * cleanData, while filter tries each mask's regex in order. An out-of-range showMask is
     * reported as NullPointerException.
     */
    public MaskInputFilter(String[] masks, InputType type, int showMask, char maskChar) throws NullPointerException, DifferentStarNumberException {
        if (showMask < 0 || showMask > masks.length - 1) throw new NullPointerException("Bad showMask parameter: " + showMask);
        maskSymbolE = new String(new char[] {maskChar});
        maskSymbolM = getMaskSymbolM(maskChar);
        this.masks = new Mask[masks.length];
        selected = false;
        String mask = masks[showMask];

        cursorPosition = 0;
        systemEdit = false;
        mask.trim();
        this.type = type;

        ArrayList<String> nonEmpty = new ArrayList<String>();
        textUnderMask = mask.trim().split("");
        for (int i = 0; i < textUnderMask.length; i++) {
            if (textUnderMask[i].length() > 0) {
                nonEmpty.add(textUnderMask[i]);
            }
        }

        textUnderMask = new String[nonEmpty.size()];
        for (int i = 0; i < nonEmpty.size(); i++) {
            textUnderMask[i] = nonEmpty.get(i);
        }

        maskNoData = new String[textUnderMask.length];
        for (int i = 0; i < textUnderMask.length; i++) {
            maskNoData[i] = new String(textUnderMask[i]);
        }

        length = 0;
        tumToClean = new HashMap<Integer, Integer>();
        cleanToTum = new HashMap<Integer, Integer>();

        for (int i = 0; i < textUnderMask.length; i++) {
            tumToClean.put(i, length);
            if (textUnderMask[i].equals(maskSymbolE)) {
                cleanToTum.put(length++, i);
            }
        }

        cleanData = new Vector<String>(length);
        for (int i = 0; i < length; i++) {
            cleanData.add("");
        }

        cursorPosition = cleanToTum.get(0);

        // -1 means no mask has been counted yet; each later mask must have as many slots as the
        // first, otherwise the exception carries the masks before index i and both counts.
        int starsCompare = -1;
        for (int i = 0; i < masks.length; i++) {
            StringBuilder sb = new StringBuilder();
            if (type == InputType.TEXT) {
                sb.append(("[^A-Za-zа-яА-Я" + maskSymbolM + "]*"));
            } else {
                sb.append(("[^\\d" + maskSymbolM + "]*"));
            }
            int starInLineCount = 0;
            int starsCount = 0;
            Mask m = new Mask();

            int groupCount = 0;
            String curMask = masks[i];

            String symbols[] = curMask.trim().split("");

            for (int j = 0; j < symbols.length; j++) {
                String s = symbols[j];
                if (s.equals(maskSymbolE)) {
                    starInLineCount++;
                    starsCount++;
                } else {
                    if (starInLineCount > 0) {
                        if (type == InputType.TEXT) {
                            sb.append(("([A-Za-zа-яА-Я" + maskSymbolM + "]{" + starInLineCount + "})"));
                        } else {
                            sb.append(("([\\d" + maskSymbolM + "]{" + starInLineCount + "})"));
                        }
                        starInLineCount = 0;
                        groupCount++;
                    }
                    if (s.matches("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\+\\.\\>]{1}")) {
                        sb.append("[\\" + s + "]?");
                    } else {
                        if (s.length() == 1) {
                            sb.append("[" + s + "]?");
                        }
                    }
                }
            }
            if (starInLineCount > 0) {
                if (type == InputType.TEXT) {
                    sb.append(("([A-Za-zа-яА-Я" + maskSymbolM + "]{" + starInLineCount + "})"));
                } else {
                    sb.append(("([\\d" + maskSymbolM + "]{" + starInLineCount + "})"));
                }
                groupCount++;
            }
            m.groups = groupCount;
            if (type == InputType.TEXT) {
                sb.append(("[^A-Za-zа-яА-Я" + maskSymbolM + "]*"));
            } else {
                sb.append(("[^\\d" + maskSymbolM + "]*"));
            }
            m.maskReg = sb.toString();
            this.masks[i] = m;

            if (starsCompare == -1) {
                starsCompare = starsCount;
            } else {
                if (starsCompare != starsCount) {
                    String[] checkedMasks = new String[i];
                    for (int j = 0; j < i; j++) {
                        checkedMasks[j] = masks[j];
                    }
                    throw new DifferentStarNumberException(checkedMasks, starsCompare, curMask, starsCount);
                }
            }
        }
    }

    /**
     * Uses '*' as the mask character.
     */
    public MaskInputFilter(String[] masks, InputType type, int showMask) throws NullPointerException, DifferentStarNumberException {
        this(masks, type, showMask, '*');
    }

    public MaskInputFilter(String mask, InputType type) throws NoStarsException {
        this(mask, type, '*');
    }

    /**
     * Display index computed by the most recent filter or deleteLastOne call.
     */
    public int getCursorLocation() {
        return cursorPosition;
    }

    public int length() {
        return length;
    }

    /**
     * Empties the last filled slot, restores the mask character there and moves the cursor to it;
     * for "(12)" this returns "(1**)"→ wait, it returns "(1*)" with the cursor at 2, and returns
     * the unchanged text if no slot is filled.
     */
    public String deleteLastOne() {
        int last = -1;
        for (int i = cleanData.size() - 1; i >= 0; i--) {
            if (!cleanData.get(i).equals("")) {
                last = i;
                cleanData.set(i, "");
                cursorPosition = cleanToTum.get(i);
                break;
            }
        }
        if (last != -1) {
            textUnderMask[cleanToTum.get(last)] = maskSymbolE;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < textUnderMask.length; i++) {
            sb.append(textUnderMask[i]);
        }
        return sb.toString();
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < textUnderMask.length; i++) {
            sb.append(textUnderMask[i]);
        }
        return sb.toString();
    }

    /**
     * Follows the InputFilter contract: the return value replaces source[start, end) in
     * dest[dstart, dend), and null keeps the edit as typed.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String[] symbols = source.toString().split("");
        ArrayList<String> sourceData = new ArrayList<String>();
        ArrayList<String> sourceClean = new ArrayList<String>();
        if (!systemEdit) {
            // An edit at or past the mask's end is replaced by the whole current text with the
            // cursor at the end; null is returned when dest already shows that text.
            if (dstart + 1 > maskNoData.length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < textUnderMask.length; i++) {
                    sb.append(textUnderMask[i]);
                }
                cursorPosition = getPositionForCursor(textUnderMask.length);
                if (dest.toString().equals(sb.toString()))
                    return null;

                return sb.toString();
            }
            // sourceData gets only the characters that isData accepts for this input type.
            for (int i = start; i < end; i++) {
                String s = symbols[i];
                if (isData(s)) {
                    sourceData.add(s);
                }
                if (s.matches("[\\S]{1}")) {
                    sourceClean.add(s);
                }
            }
            // Builds the candidate text by overwriting rather than inserting: source characters
            // replace dest characters from dstart, and the rest of dest follows, capped at the
            // mask length.
            if (end - start > 0) {
                StringBuilder finalString = new StringBuilder();
                int index = 0;
                if (dstart > 0) {
                    finalString.append(dest.subSequence(0, dstart));
                    index = dstart;
                }
                // Typing "2" at dstart 2 into "(1*)" gives "(1", then "2", then dest from index 3,
                // which is ")", so the candidate is "(12)".
                for (int q = 0; q < end - start && index < maskNoData.length; q++, index++) {
                    finalString.append(source.charAt(start + q));
                }
                while (index < maskNoData.length && index < dest.length()) {
                    finalString.append(dest.charAt(index++));
                }
                String newText = finalString.toString();

                // The first mask whose regex matches the whole candidate decides the slots; later
                // masks are not tried.
                for (int i = 0; i < this.masks.length; i++) {
                    if (newText.matches(masks[i].maskReg)) {
                        ArrayList<String> tempClean = new ArrayList<String>();
                        Pattern pattern = Pattern.compile(masks[i].maskReg);
                        Matcher matcher = pattern.matcher(finalString.toString());
                        matcher.find();
                        // Group characters fill slots in order, so slot k takes the k-th captured
                        // character, and a mask character captured there leaves the slot empty.
                        for (int j = 1; j <= masks[i].groups; j++) {
                            String group = matcher.group(j);
                            String[] array = group.split("");
                            for (int l = 0; l < array.length; l++) {
                                if (array[l].length() > 0) {
                                    tempClean.add(array[l]);
                                }
                            }
                        }
                        for (int k = 0; k < tempClean.size(); k++) {
                            String s = tempClean.get(k);
                            if (s.equals(maskSymbolE)) {
                                cleanData.set(k, "");
                                textUnderMask[cleanToTum.get(k)] = maskSymbolE;
                            } else {
                                cleanData.set(k, s);
                                textUnderMask[cleanToTum.get(k)] = s;
                            }
                        }

                        // For the "(12)" example start2 = 1 and end2 = 2, which reaches length 2,
                        // so the cursor goes to cleanToTum(1) + 1 = 3, just after the last slot.
                        int start2 = tumToClean.get(dstart);
                        int end2 = start2 + sourceData.size();
                        if (end2 >= length) {
                            cursorPosition = cleanToTum.get(length - 1) + 1;
                        } else {
                            cursorPosition = cleanToTum.get(end2);
                        }
                        StringBuilder sb = new StringBuilder();
                        for (int k = dstart; k < dstart + end - start && k < textUnderMask.length; k++) {
                            sb.append(textUnderMask[k]);
                        }
                        // The returned characters come from the rebuilt display text at dstart;
                        // when the result would reach the mask length they are capped at the
                        // mask's end.
                        if (dest.length() - dend + dstart + end - start >= maskNoData.length)
                            return sb.toString();
                        else
                            return getText().subSequence(dstart, dstart + end - start);
                    }
                }
            }
            // Deletion with nothing typed.
            if (end - start == 0 && dend - dstart > 0) {
                // Walks back from dstart to the nearest slot, emitting literals on the way and
                // then the mask character; deleting index 2 of "(12)" clears slot 1, returns "*"
                // and sets the cursor to 2.
                if (dend - dstart == 1 && !selected) { // удаление 1
                    // символа
                    StringBuilder sb = new StringBuilder();
                    for (int i = dstart; i >= 0; i--) {
                        if (!maskNoData[i].equals(maskSymbolE)) {
                            sb.append(maskNoData[i]);
                        } else {
                            sb.append(maskSymbolE);
                            cleanData.set(tumToClean.get(i), "");
                            textUnderMask[i] = maskSymbolE;
                            cursorPosition = getPositionForCursor(i);
                            break;
                        }
                    }
                    // A delete before the first slot moves the cursor onto the first slot.
                    if (dend < cleanToTum.get(0))
                        cursorPosition = getPositionForCursor(cleanToTum.get(0));
                    return sb.toString();
                }

                // A selection is replaced by the matching stretch of the bare mask, clearing every
                // slot in it; the loop runs backwards, so the cursor ends on the lowest slot.
                if (dend - dstart > 1 && selected) { // удаление
                    // нескольких
                    // символов
                    StringBuilder sb = new StringBuilder();
                    for (int i = dend - 1; i >= dstart; i--) {
                        if (maskNoData[i].equals(maskSymbolE)) {
                            sb.insert(0, maskSymbolE);
                            cleanData.set(tumToClean.get(i), "");
                            textUnderMask[i] = maskSymbolE;
                            cursorPosition = getPositionForCursor(i);
                        } else {
                            sb.insert(0, maskNoData[i]);
                        }
                    }
                    return sb.toString();
                }
            } else if (dend - dstart == 0 && end - start > 0) {
                StringBuilder sb = new StringBuilder();
                int j = 0;
                for (int i = dstart; i < dend; i++) {
                    if (maskNoData[i].equals(maskSymbolE)) {
                        if (j < sourceData.size()) {
                            textUnderMask[i] = sourceData.get(j);
                            cleanData.set(tumToClean.get(i), sourceData.get(j));
                            sb.append(sourceData.get(j));
                            j++;
                            cursorPosition = getPositionForCursor(i + 1);
                        } else {
                            textUnderMask[i] = maskSymbolE;
                            cleanData.set(tumToClean.get(i), "");
                            sb.append(maskSymbolE);
                        }
                    } else {
                        sb.append(maskNoData[i]);
                    }
                }
                // Leftover data characters fill the slots after dend in order, skipping literals,
                // with the cursor after the last slot filled.
                if (j < sourceData.size() && dend < cleanToTum.get(length - 1)) {
                    for (int i = dend; i < maskNoData.length; i++) {
                        if (j >= sourceData.size()) {
                            break;
                        }
                        if (maskNoData[i].equals(maskSymbolE)) {
                            textUnderMask[i] = sourceData.get(j);
                            cleanData.set(tumToClean.get(i), sourceData.get(j));
                            j++;
                            cursorPosition = getPositionForCursor(i + 1);
                        }
                    }
                }
                // Typing past the last slot puts the cursor on a valid position near dstart.
                if (dstart > cleanToTum.get(length - 1)) {
                    cursorPosition = getPositionForCursor(dstart);
                }
                return sb.toString();
            } else if (dend - dstart == 0 && end - start == 0) {
                return "";
            }
        } else {
            // Programmatic text is passed through untouched while systemEdit is set.
            return source.subSequence(start, end);
        }
        // Reached by a replacing edit that matched no mask, or by a delete that fits neither
        // delete case; the edit is then kept as typed.
        return null;
    }

    /**
     * True when toCompare differs from the tracked display text in length or in any character.
     */
    public boolean needChange(String toCompare) {
        String[] symbols = toCompare.split("");
        ArrayList<String> sourceData = new ArrayList<String>();
        boolean res = false;
        for (int i = 0; i < symbols.length; i++) {
            String s = symbols[i];
            if (s.length() > 0) {
                sourceData.add(s);
            }
        }
        if (textUnderMask.length != sourceData.size()) {
            res = true;
        } else {
            for (int i = 0; i < textUnderMask.length; i++) {
                if (!textUnderMask[i].equals(sourceData.get(i))) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Concatenates the slots, with empty slots adding nothing; "(1*)" gives "1".
     */
    public String getClean() {
        StringBuilder rData = new StringBuilder();
        for (int i = 0; i < cleanData.size(); i++) {
            rData.append(cleanData.get(i));
        }
        return rData.toString();
    }

    /**
     * False as soon as any slot is empty.
     */
    public boolean filled() {
        boolean res = true;
        for (int i = 0; i < cleanData.size(); i++) {
            if (cleanData.get(i).equals("")) {
                res = false;
                break;
            }
        }
        return res;
    }

    public void setSystemEdit(boolean systemEdit) {
        this.systemEdit = systemEdit;
    }

    /**
     * Returns current if it equals the mask length or is a slot; otherwise the next slot before
     * the last index, or else one past the nearest earlier slot, or -1 if there is no slot.
     * Negative input is clamped to 0.
     */
    private int getPositionForCursor(int current) {
        if (current < 0)
            current = 0;

        int result = -1;
        // For "(**)", 0 gives 1 by the forward scan; 3 gives 3 by the backward scan, which finds
        // the slot at 2 and adds one.
        if (current == maskNoData.length || current < maskNoData.length && maskNoData[current].equals(maskSymbolE)) {
            result = current;
        } else {
            for (int i = current; i < maskNoData.length - 1; i++) {
                if (maskNoData[i].equals(maskSymbolE)) {
                    result = i;
                    break;
                }
            }
            if (result == -1) {
                for (int i = current; i >= 0; i--) {
                    if (maskNoData[i].equals(maskSymbolE)) {
                        result = i + 1;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Accepts exactly one character: a digit for INT, or a Latin or Cyrillic letter for TEXT.
     */
    private boolean isData(String sym) {
        return (type == InputType.INT && sym.matches("[\\d]{1}")) || (type == InputType.TEXT && sym.matches("[A-Za-zа-яА-Я]{1}"));
    }

    public void setCursorLocation(int loc) {
        cursorPosition = loc;
    }

    /**
     * Backslash-escapes a regex metacharacter so it can sit inside a character class; '*' becomes
     * "\*" and '#' stays "#".
     */
    private String getMaskSymbolM(char maskSymbol) {
        String temp = new String(new char[]{maskSymbol});
        Pattern pattern = Pattern.compile("[\\[\\]\\\\\\^\\$\\.\\|\\?\\*\\+\\(\\)\\{\\}]");
        Matcher matcher = pattern.matcher(temp);
        if (matcher.find()) {
            temp = "\\" + temp;
        }
        return temp;
    }
}
