/*
 * Keeps one cell's result for a CellsDataHolder field: the converted value, the cell's raw text,
 * its name and any exception from converting. A conversion failure is therefore stored next to the
 * text that caused it. The setters return the holder itself so calls chain, and of() fixes the
 * CellsType, which has no setter afterwards.
 */
package io.lsn.aspose.cells.helper.entity;

/**
 * <pre>
 * 功能说明：单元格的值, 原始文本, 单元格名称及转换异常
 * </pre>
 */
public class CellsHolder<T> {

    private CellsType type;

    private T value;

    private String rawValue;

    /**
     * The cell's name, such as B3.
     */
    private String cellIndex;

    private Exception exception;

    /**
     * Only the type is set here; value, raw text, cell name and exception stay null until their
     * setters run.
     */
    public static <T> CellsHolder<T> of(CellsType type) {
        CellsHolder<T> holder = new CellsHolder<>();
        holder.type = type;
        return holder;
    }

    public CellsType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public CellsHolder<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public String getRawValue() {
        return rawValue;
    }

    public CellsHolder<T> setRawValue(String rawValue) {
        this.rawValue = rawValue;
        return this;
    }

    public String getCellIndex() {
        return cellIndex;
    }

    public CellsHolder<T> setCellIndex(String cellIndex) {
        this.cellIndex = cellIndex;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    public CellsHolder<T> setException(Exception exception) {
        this.exception = exception;
        return this;
    }
}
