package unnamed;

/**
 * <p>
 *      Описывает один слот с границами start и end, группой и значением slot
 * </p>
 */

public final class MeshSlot {

    public MeshSlot(int start, int end, int group, int slot) {
        this.start = start;
        this.end = end;
        this.group = group;
        this.slot = slot;
    }

    /**
     *
     * @return индекс группы
     */
    public int getGroup() {
        return group;
    }


    /**
     *
     * @return конец сектора
     */
    public int getEnd() { return end; }

    /**
     *
     * @return текущий индекс
     */
    public int getIndex() {
        return index;
    }

    /**
     *
     * @return начало сектора
     */
    public int getStart() { return start; }

    /**
     *
     * @return значение слота
     */
    public int getSlot() {
        return slot;
    }

    /**
     *
     * разность между началом и концом
     */
    public int getSpan() {
        return end - start;
    }

    /**
     *
     * @return TRUE если текущий индекс в группе с индексом group
     */
    public boolean isCurrentInGroup() {
        return isIndexInGroup(index);
    }

    /**
     *
     * @param idx - параметр индекса
     * @return TRUE если idx задан и соответствует группе group
     */
    public boolean isIndexInGroup(int idx) {
        // Index -1 means unset and never matches. For a non-negative idx, idx % 3 is 0 to 2, so
        // only groups 0, 3 and 6 can match.
        return (idx != -1 && group == ((idx % 3) * 3));
    }

    /**
     * Устанавливает индекс
     * @param index - индекс
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Вычисляет индекс из значения слота и группы
     */
    public void computeIndex() {
        // Integer division: slot 65 in group 6 gives (65/30)*3 + 6/3 = 6 + 2 = 8, and 8 % 3 = 2
        // maps back to group 6 in isIndexInGroup.
        index = ((slot / 30) * 3) + (group / 3);
    }

    @Override
    public String toString() {
        return index + "|" + slot;
    }

    /** Индекс текущего слота, -1 если не задан */
    public int index = -1;

    public final int start;
    public final int end;
    public final int group;
    public final int slot;
}
