/*
 * Keeps string records of a fixed field count in numbered slots and finds them by field value
 * through per-field hash indexes. Records sit in m_listItem at slot positions that never shift.
 * m_listItemUsed lists the live slots in the order they were added, and slots freed by a delete go
 * onto m_stackItemIdle to be reused by the next Add. Each HashList covers one field and buckets
 * slot positions by that field's hash, so Add, Set, SetAll and DeleteItem keep the buckets in step
 * with the stored values. Initialize must run before any other call; after Clean, public calls
 * return their failure values until the next Initialize.
 */
package com.briletor.applib;

import java.util.ArrayList;
import java.util.Stack;

public class pgMultiHash
{
    /**
     * aHashSize[i] is the bucket count of the index on field aHashField[i], so the two arrays are
     * paired by position and must have the same nonzero length. Calling this again replaces all
     * existing records and indexes.
     */
    public boolean Initialize(int iFieldNum, int[] aHashSize, int[] aHashField)
    {
        try {
            if (aHashSize.length <= 0 || aHashField.length <= 0) {
                return false;
            }
            if (aHashSize.length != aHashField.length) {
                return false;
            }

            m_iFieldNum = iFieldNum;
            m_listItem = new ArrayList<Item>();
            m_listItemUsed = new ArrayList<Integer>();
            m_stackItemIdle = new Stack<Integer>();

            m_aHash = new HashList[aHashField.length];
            for (int i = 0; i < m_aHash.length; i++) {
                m_aHash[i] = new HashList(aHashSize[i], aHashField[i]);
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void Clean()
    {
        try {
            m_aHash = null;
            m_listItem = null;
            m_listItemUsed = null;
            m_stackItemIdle = null;
            m_iFieldNum = 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the slot the record was stored in, or -1. Slots are reused: after adding A, B and C
     * into slots 0, 1 and 2 and deleting slot 1, the next Add goes into slot 1 and m_listItemUsed
     * becomes [0, 2, 1]. Live order therefore follows Add order, not slot number.
     */
    public int Add(String[] aField)
    {
        try {
            // The field count must match Initialize's iFieldNum exactly.
            if (aField.length != m_iFieldNum) {
                return -1;
            }
            // A hashed field must have a key, or the record could not be indexed.
            for (int i = 0; i < m_aHash.length; i++) {
                if (aField[m_aHash[i].iHashField] == null) {
                    return -1;
                }
            }

            int iPos = -1;
            Item it = new Item(aField);
            if (m_stackItemIdle.empty()) {
                iPos = m_listItem.size();
                m_listItem.add(it);
                m_listItemUsed.add(Integer.valueOf(iPos));

            } else {
                // Reuse an idle slot freed by an earlier delete.
                Integer iIdle = m_stackItemIdle.pop();
                iPos = iIdle.intValue();
                m_listItem.set(iPos, it);
                m_listItemUsed.add(iIdle);
            }

            // The slot is filed in every index under its value of that index's field.
            for (int i = 0; i < m_aHash.length; i++) {
                int iField = m_aHash[i].iHashField;
                String sKey = aField[iField];

                HashItem hi = m_aHash[i].Get(sKey);
                if (hi != null) {
                    hi.Add(iPos);
                }
            }

            return iPos;

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;

        }
    }

    /**
     * iStart and iCount count positions in the live order of m_listItemUsed, not slot numbers;
     * returns how many records were removed.
     */
    public int Delete(int iStart, int iCount)
    {
        try {
            int iDeleteNum = 0;

            // List returns a separate list, so DeleteItem removing entries from m_listItemUsed
            // while this loop runs doesn't shift the slots being deleted.
            ArrayList<Integer> listItem = List(iStart, iCount);
            if (listItem != null) {
                iDeleteNum = listItem.size();
                for (int i = 0; i < iDeleteNum; i++) {
                    DeleteItem(listItem.get(i).intValue());
                }
            }

            return iDeleteNum;

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Removes the same page of slots that List would return for these field/key conditions.
     */
    public int Delete(int[] aHashField, String[] aHashKey, int iStart, int iCount)
    {
        try {
            int iDeleteNum = 0;

            ArrayList<Integer> listItem = List(aHashField, aHashKey, iStart, iCount);
            if (listItem != null) {
                iDeleteNum = listItem.size();
                for (int i = 0; i < iDeleteNum; i++) {
                    DeleteItem(listItem.get(i).intValue());
                }
            }

            return iDeleteNum;

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * iPos is a slot number. A slot that is in range but already idle still reports 1, since
     * DeleteItem just skips it; a negative iPos throws inside and returns 0.
     */
    public int Delete(int iPos)
    {
        try {
            if (iPos >= m_listItem.size()) {
                return 0;
            }

            DeleteItem(iPos);
            return 1;

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;

        }
    }

    /**
     * Returns "" both for a missing or idle slot and for any failure, so an empty field can't be
     * told apart from a missing record.
     */
    public String Get(int iPos, int iField)
    {
        try {
            if (iPos >= m_listItem.size()) {
                return "";
            }

            Item it = m_listItem.get(iPos);
            if (!it.bUsed) {
                return "";
            }

            return new String(it.sVal[iField]);

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";

        }
    }

    public boolean Set(int iPos, int iField, String s)
    {
        try {
            if (iPos >= m_listItem.size()) {
                return false;
            }

            Item it = m_listItem.get(iPos);
            if (!it.bUsed) {
                return false;
            }

            // RehashItem needs the old value to find the bucket the slot is in now, so it runs
            // before the field is overwritten.
            RehashItem(iPos, iField, it.sVal[iField], s);
            it.sVal[iField] = s;
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        }
    }

    /**
     * Returns a copy, so editing it changes neither the record nor the indexes.
     */
    public String[] GetAll(int iPos)
    {
        try {
            if (iPos >= m_listItem.size()) {
                return null;
            }

            Item it = m_listItem.get(iPos);
            if (!it.bUsed) {
                return null;
            }

            String[] aField = new String[it.sVal.length];
            for (int i = 0; i < it.sVal.length; i++) {
                aField[i] = it.sVal[i];
            }

            return aField;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;

        }
    }

    /**
     * Entries beyond the record's field count are ignored.
     */
    public boolean SetAll(int iPos, String[] aField)
    {
        try {
            if (iPos >= m_listItem.size()) {
                return false;
            }
            if (aField.length < m_iFieldNum) {
                return false;
            }

            Item it = m_listItem.get(iPos);
            if (!it.bUsed) {
                return false;
            }

            // If a value fails part way, such as null for an indexed field, the fields before it
            // keep their new values and false is returned.
            for (int i = 0; i < it.sVal.length; i++) {
                RehashItem(iPos, i, it.sVal[i], aField[i]);
                it.sVal[i] = aField[i];
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        }
    }

    /**
     * Counts live records only; idle slots are excluded.
     */
    public int Size()
    {
        try {
            return m_listItemUsed.size();

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;

        }
    }

    /**
     * Maps a live-order index in 0..Size()-1 to its slot number, so looping PosItem(i) over that
     * range visits every live record.
     */
    public int PosItem(int iIndex)
    {
        try {
            if (iIndex < 0 || iIndex >= m_listItemUsed.size()) {
                return -1;
            }
            return m_listItemUsed.get(iIndex).intValue();

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;

        }
    }

    /**
     * Returns at most iCount slots starting at live position iStart. With 10 live records, iStart
     * 8 and iCount 5, iEnd = 10 - 8 = 2, so two slots come back. An iStart past the end gives an
     * empty list, and a negative one throws and yields null.
     */
    public ArrayList<Integer> List(int iStart, int iCount)
    {
        try {
            ArrayList<Integer> list = new ArrayList<Integer>();
            int iSize = m_listItemUsed.size();
            int iEnd = iSize - iStart;
            if (iEnd > iCount) {
                iEnd = iCount;
            }
            for (int i = 0; i < iEnd; i++) {
                list.add(m_listItemUsed.get(iStart + i));
            }
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;

        }
    }

    /**
     * Returns slots whose fields all equal the given keys, pairing aHashField[i] with aHashKey[i].
     * Extra keys are ignored, and an empty field list gives no results rather than all records.
     */
    public ArrayList<Integer> List(int[] aHashField, String[] aHashKey, int iStart, int iCount)
    {
        try {
            if (aHashField.length <= 0 || aHashField.length > aHashKey.length) {
                return new ArrayList<Integer>();
            }

            ArrayList<Integer> listCur = null;
            for (int i = 0; i < aHashField.length; i++) {
                int iID = aHashField[i];
                String sVal = aHashKey[i];

                // A null result means no index covers this field, so the else branch compares the
                // stored values instead.
                ArrayList<Integer> listKey = HashItemMatch(iID, sVal);
                ArrayList<Integer> listKeyNew = new ArrayList<Integer>();

                if (listKey != null) {
                    if (listCur != null) {
                        // Keeps the entries of listCur that also appear in listKey, so the result
                        // keeps the order of the first condition's list; indexOf makes each check
                        // a linear search.
                        for (int j = 0; j < listCur.size(); j++) {
                            int iFind = listKey.indexOf(listCur.get(j));
                            if (iFind >= 0) {
                                listKeyNew.add(listCur.get(j));
                            }
                        }
                        listCur = null;

                    } else {
                        listKeyNew = listKey;
                    }

                } else {
                    // Field has no hash index: compare the values directly.
                    if (listCur != null) {
                        for (int j = 0; j < listCur.size(); j++) {
                            int iPos = listCur.get(j).intValue();
                            Item it = m_listItem.get(iPos);
                            if (it.sVal[aHashField[i]].equals(sVal)) {
                                listKeyNew.add(iPos);
                            }
                        }

                    } else {
                        // When the first condition is on an unindexed field, every live record is
                        // checked.
                        for (int j = 0; j < m_listItemUsed.size(); j++) {
                            int iPos = m_listItemUsed.get(j).intValue();
                            Item it = m_listItem.get(iPos);
                            if (it.sVal[aHashField[i]].equals(sVal)) {
                                listKeyNew.add(iPos);
                            }
                        }
                    }
                }

                // Example with fields {2, 0}: field 2 is indexed and matches slots [5, 1, 7];
                // field 0 is unindexed and only slots 1 and 7 hold its key, so listCur ends as [1,
                // 7] before paging.
                listCur = listKeyNew;
            }

            // Paging works as in List(int, int), but over the filtered slots.
            ArrayList<Integer> list = new ArrayList<Integer>();
            int iSize = listCur.size();
            int iEnd = iSize - iStart;
            if (iEnd > iCount) {
                iEnd = iCount;
            }
            for (int i = 0; i < iEnd; i++) {
                list.add(listCur.get(iStart + i));
            }
            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;

        }
    }

    public String Statistics()
    {
        try {
            int iHashPosSize = 0;
            for (int i = 0; i < m_aHash.length; i++) {
                // Each live slot sits once in one bucket of every index, so HashPosSize is
                // normally the index count times ItemUsedSize; with 2 indexes and 10 live records
                // it is 20.
                for (int j = 0; j < m_aHash[i].aList.length; j++) {
                    iHashPosSize += m_aHash[i].aList[j].listPos.size();
                }
            }

            String sStat = "";
            sStat += "pgMultiHash.Statistics: \r\n";
            sStat += "    ItemTotalSize=" + m_listItem.size() + "\r\n";
            sStat += "    ItemUsedSize=" + m_listItemUsed.size() + "\r\n";
            sStat += "    ItemIdleSize=" + m_stackItemIdle.size() + "\r\n";
            sStat += "    HashPosSize=" + iHashPosSize + "\r\n";
            return sStat;

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the live slots whose field iID equals sVal, using the first index on that field, or
     * null when the field has no index.
     */
    private ArrayList<Integer> HashItemMatch(int iID, String sVal)
    {
        int iHash = -1;
        for (int i = 0; i < m_aHash.length; i++) {
            if (m_aHash[i].iHashField == iID) {
                iHash = i;
                break;
            }
        }
        if (iHash < 0) {
            return null;
        }

        HashItem hi = m_aHash[iHash].Get(sVal);
        ArrayList<Integer> list = new ArrayList<Integer>();
        // A bucket holds every slot whose key hashes to it, so each candidate is compared with
        // sVal to drop other keys that share the bucket.
        for (int i = 0; i < hi.Size(); i++) {
            int iPos = hi.Get(i);
            Item it = m_listItem.get(iPos);
            if (it.sVal[iID].equals(sVal)) {
                list.add(Integer.valueOf(iPos));
            }
        }
        return list;
    }

    /**
     * Frees one slot, returning false if it was already idle.
     */
    private boolean DeleteItem(int iPos)
    {
        Item it = m_listItem.get(iPos);
        if (!it.bUsed) {
            return false;
        }

        // Buckets are found by the record's current values, so this has to happen before the
        // values are blanked below.
        for (int i = 0; i < m_aHash.length; i++) {
            int iField = m_aHash[i].iHashField;
            String sKey = it.sVal[iField];

            HashItem hi = m_aHash[i].Get(sKey);
            if (hi != null) {
                hi.Delete(iPos);
            }
        }

        for (int i = 0; i < it.sVal.length; i++) {
            it.sVal[i] = "";
        }
        // The Item stays in m_listItem so the slot numbers of other records never shift; Get, Set
        // and SetAll test bUsed to reject this slot.
        it.bUsed = false;

        // Integer.valueOf selects remove(Object), which removes the slot number by value;
        // remove(int) would remove by list position instead.
        m_listItemUsed.remove(Integer.valueOf(iPos));
        m_stackItemIdle.push(Integer.valueOf(iPos));
        return true;
    }

    /**
     * Moves slot iPos from the bucket of sOldVal to the bucket of sNewVal in the first index on
     * field iField, and leaves fields without an index alone. When both values fall in the same
     * bucket, the delete and add leave one entry.
     */
    private void RehashItem(int iPos, int iField, String sOldVal, String sNewVal)
    {
        for (int i = 0; i < m_aHash.length; i++) {
            if (m_aHash[i].iHashField != iField) {
                continue;
            }

            // The new bucket is looked up first, so a value it can't hash leaves the item where it was.
            HashItem hiNew = m_aHash[i].Get(sNewVal);
            HashItem hiOld = m_aHash[i].Get(sOldVal);
            if (hiOld != null) {
                hiOld.Delete(iPos);
            }

            if (hiNew != null) {
                hiNew.Add(iPos);
            }
            break;
        }
    }

    /**
     * One stored record. The constructor copies the values, so later changes to the caller's array
     * don't reach the stored fields.
     */
    class Item
    {
        public boolean bUsed = false;
        public String[] sVal = null;

        public Item(String[] sValue)
        {
            sVal = new String[sValue.length];
            for (int i = 0; i < sValue.length; i++) {
                sVal[i] = sValue[i];
            }
            bUsed = true;
        }
    }

    /**
     * The slot numbers in one bucket; they can belong to different keys that hash to the same
     * bucket.
     */
    class HashItem
    {
        public HashItem()
        {
            listPos = new ArrayList<Integer>();
        }

        public int Size()
        {
            return listPos.size();
        }

        public boolean Add(int iPos)
        {
            try {
                return listPos.add(Integer.valueOf(iPos));

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Removes one occurrence of the slot number, matched by value.
         */
        public void Delete(int iPos)
        {
            try {
                listPos.remove(Integer.valueOf(iPos));

            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

        /**
         * Returns -1 for an out-of-range index.
         */
        public int Get(int iIndex)
        {
            try {
                return listPos.get(iIndex).intValue();

            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }

        public ArrayList<Integer> listPos = null;
    }

    /**
     * One hash index: iHashSize buckets for field iHashField.
     */
    class HashList
    {
        public HashList(int iHashSize, int iHashField)
        {
            this.iHashSize = iHashSize;
            this.iHashField = iHashField;

            aList = new HashItem[iHashSize];
            for (int i = 0; i < aList.length; i++) {
                aList[i] = new HashItem();
            }
        }

        /**
         * Maps a value to its bucket by hashCode, made positive, modulo the bucket count: a hash
         * of -37 with 16 buckets gives 37 % 16 = 5. A null value throws.
         */
        public HashItem Get(String sVal)
        {
            int iPos = sVal.hashCode();
            if (iPos < 0) {
                iPos = -iPos;
            }
            iPos = iPos % iHashSize;
            return aList[iPos];
        }

        public int iHashSize = 0;
        public int iHashField = -1;
        public HashItem[] aList = null;
    }

    /**
     * Field count that every record must have.
     */
    private int m_iFieldNum = 0;
    /**
     * All slots, live and idle, indexed by slot number.
     */
    private ArrayList<Item> m_listItem = null;
    /**
     * Live slot numbers in Add order.
     */
    private ArrayList<Integer> m_listItemUsed = null;
    /**
     * Freed slot numbers; the most recently freed one is reused first.
     */
    private Stack<Integer> m_stackItemIdle = null;
    /**
     * One index per hashed field, as given to Initialize.
     */
    private HashList[] m_aHash = null;
}
