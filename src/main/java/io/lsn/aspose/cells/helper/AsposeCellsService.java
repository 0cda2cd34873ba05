/*
 * Converts between worksheets and plain objects by reflection over annotated fields. map reads
 * each data row into a new instance, filling CellsData fields through getValue and CellsRow fields
 * with the row index. mapWithHolder wraps each CellsDataHolder field as a CellsHolder carrying raw
 * text, converted value, cell name and any exception. The write methods put a header row plus one
 * row per bean, or a grid of values, into a sheet, with date columns formatted and Booleans
 * written as text. The constructor registers the instance with AsposeCellsHelper. The autoTrim
 * flag and the optional translation service are shared settings read on every call.
 */
package io.lsn.aspose.cells.helper;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Row;
import com.aspose.cells.Style;
import com.aspose.cells.StyleFlag;
import com.aspose.cells.Worksheet;
import com.google.common.collect.Lists;

import io.lsn.aspose.cells.helper.annotation.CellsData;
import io.lsn.aspose.cells.helper.annotation.CellsDataHolder;
import io.lsn.aspose.cells.helper.annotation.CellsRow;
import io.lsn.aspose.cells.helper.converter.AbstractAsposeConverter;
import io.lsn.aspose.cells.helper.entity.CellsHolder;
import io.lsn.aspose.cells.helper.entity.CellsType;
import io.lsn.spring.utilities.generic.GetValueInterface;
import io.lsn.spring.utilities.helper.DateHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

/**
 * <pre>
 * 功能说明：业务Service对象
 * </pre>
 */
@Service
public class AsposeCellsService {
    /**
     * Passed to Style.setNumber for both date styles before their custom pattern is set.
     */
    private static final int DATE_FORMAT = 14;
    /**
     * Number-format-only flag, so styles applied with it change only the cell or column number
     * format.
     */
    private StyleFlag numberStyleFlag;

    /**
     * Optional; when absent, header cells show the raw translation code instead of a translated
     * text.
     */
    private GetValueInterface translationService;

    private static final String TYPE_STRING = String.class.getCanonicalName();//类型:字符串

    /**
     * The flag is built once and reused for every write; registering here makes the static helper
     * use this instance.
     */
    public AsposeCellsService() {
        this.numberStyleFlag = new StyleFlag();
        numberStyleFlag.setNumberFormat(true);

        AsposeCellsHelper.setService(this);
    }

    /**
     * required = false leaves translationService null when no bean named translationService is
     * available.
     */
    @Autowired(required = false)
    public void setTranslationService(@Qualifier("translationService") GetValueInterface translationService) {
        this.translationService = translationService;
    }

    /**
     * Defaults to true; it trims text read as String and text handed to custom converters, but not
     * rawValue in holders.
     */
    private boolean autoTrim = true;

    public boolean isAutoTrim() {
        return autoTrim;
    }

    //默认为true
    public AsposeCellsService setAutoTrim(boolean autoTrim) {
        this.autoTrim = autoTrim;
        return this;
    }

    /**
     * 依据不同的类型,返回不同的值
     */
    private Object getValue(Row row, int columnIndex, String classCanonicalName, CellsData cellsData) {
        // A missing cell yields null before any converter is consulted, so converters never see
        // absent cells.
        Cell cell = row.getCellOrNull(columnIndex);
        if(cell==null){
            return null;
        }
        //如果有自定义转换器,优先使用转换器
        if (!cellsData.converter().equals(AbstractAsposeConverter.class)) {
            try {
                Object converter = Class.forName(cellsData.converter().getName()).getConstructor().newInstance();
                return ((AbstractAsposeConverter) converter).valueOf(
                        cell.getStringValue()!=null&& isAutoTrim()?cell.getStringValue().trim() : cell.getStringValue(), cellsData);
            } catch (Exception e) {
                //加载自定义转换器失败,使用系统默认转换器
            }
        }

        // Dispatch compares canonical names of boxed and java.time types only. Any other field
        // type, primitives included, gets null, and setting null on a primitive throws, which map
        // swallows.
        if (classCanonicalName.equals(String.class.getCanonicalName())) {//字符串
            if(isAutoTrim()){
                return cell.getStringValue()!=null? cell.getStringValue().trim() : null;
            }
            return cell.getStringValue();
        } else if (classCanonicalName.equals(Long.class.getCanonicalName())) {
            // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
            return (long) cell.getDoubleValue();
        } else if (classCanonicalName.equals(BigDecimal.class.getCanonicalName())) {
            // Rounds half-up to the annotation scale; with scale 2, a cell holding 2.345 gives
            // 2.35.
            return BigDecimal.valueOf(cell.getDoubleValue())
                    .setScale(cellsData.scale(), RoundingMode.HALF_UP);
        } else if (classCanonicalName.equals(Integer.class.getCanonicalName())) {

            return cell.getIntValue();

        } else if (classCanonicalName.equals(LocalDate.class.getCanonicalName())) {
            // With a pattern, the cell text is parsed; text that does not match throws, and map
            // then leaves the field unset.
            if(StringUtils.isNotBlank(cellsData.dateFormat())){
                return LocalDate.parse(cell.getStringValue(), DateTimeFormatter.ofPattern(cellsData.dateFormat()));
            }
            //未指定日期格式时,按单元格日期值取值
            return Instant.ofEpochMilli(cell.getDateTimeValue().toDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (classCanonicalName.equals(LocalDateTime.class.getCanonicalName())) {
            if(StringUtils.isNotBlank(cellsData.dateFormat())){
                return LocalDateTime.parse(cell.getStringValue(), DateTimeFormatter.ofPattern(cellsData.dateFormat()));
            }
            return Instant.ofEpochMilli(cell.getDateTimeValue().toDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();

        }
        return null;
    }

    public <T> List<T> map(Class<T> targetClass, Worksheet worksheet, boolean skipHeader) {
        return map(targetClass, worksheet, skipHeader ? 1 : 0);
    }

    public <T> List<T> map(Class<T> targetClass, Worksheet worksheet, int skipRows) {
        Cells cells = worksheet.getCells();
        List<T> result = new ArrayList<>();
        // The bound is inclusive of the last data row. With maxDataRow 5 and skipRows 1, rows 1 to
        // 5 give five items, and a row that fails to map adds a null entry.
        for (int i = skipRows; i < cells.getMaxDataRow() + 1; i++) {
            Row row = cells.getRows().get(i);
            result.add(map(targetClass, row, i));
        }
        return result;
    }

    /**
     * Needs an accessible no-arg constructor; failure to create the instance returns null. Only
     * fields declared on targetClass itself are read, not inherited ones. Each field's error is
     * caught separately, so one bad cell leaves only that field at its default.
     */
    private <T> T map(Class<T> targetClass, Row row, int rowIndex) {
        try {
            T item = targetClass.getDeclaredConstructor().newInstance();

            List<Field> fieldList = Arrays.asList(targetClass.getDeclaredFields());
            fieldList.forEach(f -> {
                CellsData cellsData = f.getAnnotation(CellsData.class);
                if (cellsData != null) {
                    ReflectionUtils.makeAccessible(f);
                    try {
                        f.set(item, getValue(row, cellsData.columnIndex(), f.getType().getCanonicalName(), cellsData));
                    } catch (Exception e1) {
                        //回填失败
                    }
                }
                // Receives the zero-based sheet row index, so with a header row skipped the first
                // item gets 1.
                CellsRow cellsRow = f.getAnnotation(CellsRow.class);
                if(cellsRow!=null){
                    ReflectionUtils.makeAccessible(f);
                    try {
                        f.set(item, rowIndex);
                    } catch (Exception e1) {
                        //回填失败
                    }
                }
            });
            return item;
        } catch (Exception e) {
            return null;
        }
    }


    public <T> List<T> mapWithHolder(Class<T> targetClass, Worksheet worksheet, boolean skipHeader) {
        return mapWithHolder(targetClass, worksheet, skipHeader ? 1 : 0);
    }

    /**
     * Same row range and null-on-failure rules as map, but each row goes through the holder path.
     */
    public <T> List<T> mapWithHolder(Class<T> targetClass, Worksheet worksheet, int skipRows) {
        Cells cells = worksheet.getCells();
        List<T> result = new ArrayList<>();
        for (int i = skipRows; i < cells.getMaxDataRow() + 1; i++) {
            Row row = cells.getRows().get(i);
            result.add(mapWithHolder(targetClass, row, i));
        }
        return result;
    }

    /**
     * Only fields annotated CellsDataHolder are filled; the field type must accept the CellsHolder
     * that getValueWithHolder returns.
     */
    private <T> T mapWithHolder(Class<T> targetClass, Row row, int rowIndex) {
        try {
            T item = targetClass.getDeclaredConstructor().newInstance();

            List<Field> fieldList = Arrays.asList(targetClass.getDeclaredFields());
            fieldList.forEach(f -> {
                CellsDataHolder cellsData = f.getAnnotation(CellsDataHolder.class);
                if (cellsData != null) {
                    ReflectionUtils.makeAccessible(f);
                    try {
                        f.set(item, getValueWithHolder(row, cellsData.columnIndex(), f, cellsData));
                    } catch (Exception e1) {
                        //回填失败
                    }
                }
            });
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cell comes from row.get rather than getCellOrNull, and every branch below reads it
     * directly, including its name for the holder's cell index.
     */
    private CellsHolder getValueWithHolder(Row row, int columnIndex, Field field, CellsDataHolder cellsData) {
        Cell cell = row.get(columnIndex);
        //如果有自定义转换器,优先使用转换器
        if (!cellsData.converter().equals(AbstractAsposeConverter.class)) {
            try {
                Object converter = Class.forName(cellsData.converter().getName()).getConstructor().newInstance();
                Object value = ((AbstractAsposeConverter) converter).valueOf(
                        cell.getStringValue()!=null&& isAutoTrim()?cell.getStringValue().trim() : cell.getStringValue(), cellsData);
                        return new CellsHolder<>().setRawValue(cell.getStringValue()).setValue(value).setCellIndex(cell.getName());
            } catch (Exception e) {
                //转换失败,返回带异常的结果
                return new CellsHolder<>().setRawValue(cell.getStringValue()).setCellIndex(cell.getName()).setException(e);
            }
        }
        // Only parameterized fields, such as CellsHolder<Long>, take the typed path, using the
        // first type argument as target type. A raw field gets a holder with only the cell index.
        if (field.getGenericType() instanceof ParameterizedType) {
            String typeName = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0].getTypeName();
            CellsHolder holder = CellsHolder.of(CellsType.of(typeName));
            Object value = null;
            try {


            switch (CellsType.of(typeName)) {
                case TYPE_STRING:
                    value = cell.getStringValue();
                    if(isAutoTrim()){
                        value = cell.getStringValue()!=null? cell.getStringValue().trim() : null;
                    }
                    break;
                case TYPE_LONG:
                    // Blank cell text leaves value null instead of converting, so an empty cell
                    // yields null rather than 0.
                    if (StringUtils.isNotBlank(cell.getStringValue())) {
                        value = (long) cell.getDoubleValue();
                    }
                    break;
                case TYPE_BIG_DECIMAL:
                    if (StringUtils.isNotBlank(cell.getStringValue())) {
                        value = BigDecimal.valueOf(cell.getDoubleValue())
                                .setScale(cellsData.scale(), RoundingMode.HALF_UP);
                    }
                    break;
                case TYPE_INTEGER:
                    if (StringUtils.isNotBlank(cell.getStringValue())) {
                        value = cell.getIntValue();
                    }
                    break;
                case TYPE_LOCAL_DATE:
                    if (StringUtils.isNotBlank(cell.getStringValue())) {
                        value = Instant.ofEpochMilli(cell.getDateTimeValue().toDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
                    }
                    break;
                case TYPE_LOCAL_DATE_TIME:
                    if (StringUtils.isNotBlank(cell.getStringValue())) {
                        value = Instant.ofEpochMilli(cell.getDateTimeValue().toDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
                    }
                    break;
                default:
                    break;
            }
            } catch (Exception e) {
                holder.setException(e);
                return holder;
            }finally {
                holder.setRawValue(cell.getStringValue()).setValue(value).setCellIndex(cell.getName());
            }
            return holder;
        }
        return new CellsHolder<>().setRawValue( null).setCellIndex(cell.getName());
    }



    /**
     * Autofit runs only for Boolean.TRUE; null counts as false.
     */
    public void write(Worksheet worksheet, Class targetClass, List<?> list,Boolean autofit){
        write(worksheet,targetClass,list);
        if(Boolean.TRUE.equals(autofit)){
            safeAutoFit(worksheet);
        }
    }

    /**
     * 按行列写入二维数据
     * @param worksheet
     * @param cells
     */
    public void write(Worksheet worksheet, List<List<Object>> cells) {
        //Style设置
        Style dateStyle = worksheet.getWorkbook().createStyle();
        // Both date styles share the number setting and differ only in the custom pattern applied
        // after it.
        dateStyle.setNumber(DATE_FORMAT);
        dateStyle.setCustom("yyyy-mm-dd");


        Style dateTimeStyle = worksheet.getWorkbook().createStyle();
        dateTimeStyle.setNumber(DATE_FORMAT);
        dateTimeStyle.setCustom("yyyy-mm-dd HH:mm");

        // Values go to row i, column j starting at row 0 and column 0, with no header row. Null
        // entries are skipped, leaving whatever the cell held.
        int rowCount = cells.size();
        for (int i = 0; i < rowCount;i++){
            List<Object> row = cells.get(i);
            int columnCount = row.size();
            for (int j = 0; j < columnCount;j++){
                Object value =  row.get(j);
                if(value==null){
                    continue;
                }
                if (value.getClass().equals(LocalDate.class)) {
                    Cell cell = worksheet.getCells().get(i,j);
                    // LocalDate cells receive the whole date style, while LocalDateTime cells
                    // below receive only its number format through numberStyleFlag.
                    cell.setStyle(dateStyle);
                    cell.setValue(DateHelper.asDate((LocalDate) value));
                } else if (value.getClass().equals(LocalDateTime.class)) {
                    Cell cell = worksheet.getCells().get(i,j);
                    cell.setStyle(dateTimeStyle, numberStyleFlag);
                    cell.setValue(DateHelper.asDate((LocalDateTime) value));
                } else if(value.getClass().equals(Boolean.class)) {
                    // Booleans are stored as the text "true" or "false", not as cell booleans.
                    worksheet.getCells().get(i,j).setValue(Boolean.TRUE.equals(value) ? "true" : "false");
                }else if (Arrays.asList(new Class[]{BigDecimal.class,BigInteger.class,Long.class, Double.class, Integer.class}).contains(value.getClass())) {
                    //数值类型 包含 BigDecimal/BigInteger/Long/Double/Integer
                    Cell cell = worksheet.getCells().get(i,j);
                    cell.setStyle(null, numberStyleFlag);
                    cell.setValue(value);
                } else {
                    worksheet.getCells().get(i,j).setValue(value);
                }
            }
        }
        // Unlike the bean writer, this grid writer always attempts an autofit.
        safeAutoFit(worksheet);
    }

    /**
     * Writes headers into row 0 and beans into rows 1 to n. Fields come from getFields, so
     * inherited annotated fields are included, unlike in map.
     */
    private void write(Worksheet worksheet, Class targetClass, List<? extends Object> list) {

        Style dateStyle = worksheet.getWorkbook().createStyle();
        dateStyle.setNumber(DATE_FORMAT);
        dateStyle.setCustom("yyyy-mm-dd");


        Style dateTimeStyle = worksheet.getWorkbook().createStyle();
        dateTimeStyle.setNumber(DATE_FORMAT);
        dateTimeStyle.setCustom("yyyy-mm-dd HH:mm");

        getFields(targetClass, Object.class).forEach(f -> {
            CellsData cellsData = f.getAnnotation(CellsData.class);
            if (cellsData != null) {

                // Header precedence is columnName, then the translation code (translated when a
                // service exists), then the Java field name.
                if (StringUtils.isNotBlank(cellsData.columnName())) {
                    worksheet.getCells().get(0, cellsData.columnIndex()).setValue(cellsData.columnName());
                } else if (StringUtils.isNotBlank(cellsData.columnTranslationCode())) {
                    String value = translationService != null ? translationService.getValue(cellsData.columnTranslationCode()) : cellsData.columnTranslationCode();
                    worksheet.getCells().get(0, cellsData.columnIndex()).setValue(value);
                } else {
                    worksheet.getCells().get(0, cellsData.columnIndex()).setValue(f.getName());
                }

                // The style is applied to the whole column only when the declared type is exactly
                // LocalDate or LocalDateTime.
                if (f.getGenericType().equals(LocalDate.class)) {
                    worksheet.getCells().getColumns().get(cellsData.columnIndex()).applyStyle(dateStyle, numberStyleFlag);
                }
                if (f.getGenericType().equals(LocalDateTime.class)) {
                    worksheet.getCells().getColumns().get(cellsData.columnIndex()).applyStyle(dateTimeStyle, numberStyleFlag);
                }
            }
        });

        // Inserting rows shifts any content below the header down by the list size; with three
        // beans, rows 1 to 3 are freed for them.
        worksheet.getCells().insertRows(1, list.size());
        for (int i = 0; i < list.size(); i++) {
            Object bean = list.get(i);
            int rowIndex = i + 1;
            getFields(targetClass, Object.class).forEach(f -> {
                CellsData cellsData = f.getAnnotation(CellsData.class);
                if (cellsData != null) {
                    try {
                        ReflectionUtils.makeAccessible(f);
                        // The raw field value is written first and then overwritten for date and
                        // Boolean fields; an exception skips the rest of that field only.
                        worksheet.getCells().get(rowIndex, cellsData.columnIndex()).setValue(f.get(bean));
                        if (f.getGenericType().equals(LocalDate.class)) {
                            worksheet.getCells().get(rowIndex, cellsData.columnIndex()).setValue(DateHelper.asDate((LocalDate) f.get(bean)));

                        }
                        if (f.getGenericType().equals(LocalDateTime.class)) {
                            worksheet.getCells().get(rowIndex, cellsData.columnIndex()).setValue(DateHelper.asDate((LocalDateTime) f.get(bean)));
                        }
                        if (f.getGenericType().equals(Boolean.class)) {
                            // A null Boolean field is written as "false", because
                            // Boolean.TRUE.equals(null) is false.
                            worksheet.getCells().get(rowIndex, cellsData.columnIndex()).setValue(Boolean.TRUE.equals(f.get(bean)) ? "true" : "false");
                        }
                    } catch (Exception e1) {
                        //回填失败
                    }
                }
            });
        }
    }


    /**
     * Autofit errors are ignored, so the written data stays in place even if column sizing fails.
     */
    private static void safeAutoFit(final Worksheet worksheet) {
        try {
            worksheet.autoFitColumns();
        }catch (Exception ignore){
            //自动调整列宽失败时忽略
        }
    }

    /**
     * Collects declared fields of startClass and then, recursively, of each superclass, stopping
     * before exclusiveParent or when none is left. For B extends A with exclusiveParent Object,
     * B's fields come first, then A's. The cast on the recursive result holds because each level
     * returns the ArrayList built here.
     */
    public static Iterable<Field> getFields(@Nonnull Class<?> startClass, @Nullable Class<?> exclusiveParent) {
        List<Field> currentClassFields = Lists.newArrayList(startClass.getDeclaredFields());
        Class<?> parentClass = startClass.getSuperclass();
        if (parentClass != null && (exclusiveParent == null || !(parentClass.equals(exclusiveParent)))) {
            List<Field> parentClassFields = (List<Field>) getFields(parentClass, exclusiveParent);
            currentClassFields.addAll(parentClassFields);
        }
        return currentClassFields;
    }

}
