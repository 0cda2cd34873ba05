/*
 * Drives AsposeCellsService and its static front AsposeCellsHelper against a fresh in-memory
 * worksheet in every test. The read tests fill rows through row(), map them into the annotated
 * sample classes and check the resulting fields or holders. The write tests go the other way and
 * read the cells back. The sample classes set which column each field takes and which converter
 * applies, and whether results land as plain values or inside CellsHolder wrappers. The last test
 * starts a Spring context so the helper's service gets a translationService for header text.
 */
package io.lsn.aspose.cells.helper;

import com.aspose.cells.Cell;
import com.aspose.cells.CellValueType;
import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import io.lsn.aspose.cells.helper.annotation.CellsData;
import io.lsn.aspose.cells.helper.annotation.CellsDataHolder;
import io.lsn.aspose.cells.helper.annotation.CellsRow;
import io.lsn.aspose.cells.helper.converter.AbstractAsposeConverter;
import io.lsn.aspose.cells.helper.entity.CellsHolder;
import io.lsn.spring.utilities.generic.GetValueInterface;
import io.lsn.spring.utilities.helper.DateHelper;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AsposeCellsServiceTest {

    /**
     * Wraps the upper-cased text in angle brackets, so the expected value shows both that the
     * converter ran and exactly what text it was handed, spaces included.
     */
    public static class Upper extends AbstractAsposeConverter<String> {
        @Override
        public String valueOf(String value, Annotation cellsData) {
            return "<" + value.toUpperCase() + ">";
        }
    }

    /**
     * Always throws, to show what a failing converter leaves behind: the trimmed text on a plain
     * field, and a null value plus the exception on a holder.
     */
    public static class Failing extends AbstractAsposeConverter<String> {
        @Override
        public String valueOf(String value, Annotation cellsData) {
            throw new IllegalStateException("no");
        }
    }

    public static class Item {
        @CellsData(columnIndex = 0, columnName = "Name")
        public String name;
        @CellsData(columnIndex = 1, columnTranslationCode = "qty.code")
        public Long quantity;
        @CellsData(columnIndex = 2, scale = 2)
        public BigDecimal price;
        @CellsData(columnIndex = 3)
        public Integer count;
        @CellsData(columnIndex = 4)
        public LocalDate day;
        @CellsData(columnIndex = 5)
        public LocalDateTime time;
        @CellsRow
        public int row;
    }

    public static class Rules {
        @CellsData(columnIndex = 0, dateFormat = "dd.MM.yyyy")
        public LocalDate day;
        @CellsData(columnIndex = 1, dateFormat = "dd.MM.yyyy HH:mm")
        public LocalDateTime time;
        @CellsData(columnIndex = 2, converter = Upper.class)
        public String upper;
        @CellsData(columnIndex = 3, converter = Failing.class)
        public String fallback;
        @CellsData(columnIndex = 4)
        public Long notNumber;
        /**
         * Column 9 is never filled by the test, so this field shows that an empty cell leaves the
         * field null.
         */
        @CellsData(columnIndex = 9)
        public String missing;
    }

    /**
     * Column 1 gets text that cannot become a Long, so that holder carries the failure instead of
     * a value.
     */
    public static class Holders {
        @CellsDataHolder(columnIndex = 0)
        public CellsHolder<Long> quantity;
        @CellsDataHolder(columnIndex = 1)
        public CellsHolder<Long> broken;
        @CellsDataHolder(columnIndex = 2, converter = Upper.class)
        public CellsHolder<String> upper;
        @CellsDataHolder(columnIndex = 3, converter = Failing.class)
        public CellsHolder<String> failing;
    }

    /**
     * Both fields read column 0, one through map and one through mapWithHolder, so the same double
     * is checked along both paths.
     */
    public static class Price {
        @CellsData(columnIndex = 0)
        public BigDecimal price;
        @CellsDataHolder(columnIndex = 0)
        public CellsHolder<BigDecimal> held;
    }

    public static class Parent {
        @CellsData(columnIndex = 1)
        public String parentField;
    }

    /**
     * Its own field takes column 0 while the parent's takes column 1, so field order and column
     * order can be checked together.
     */
    public static class Child extends Parent {
        @CellsData(columnIndex = 0)
        public Boolean childField;
    }

    private AsposeCellsService service;
    private Worksheet sheet;
    private Cells cells;

    /**
     * Each test gets a new workbook, so cells written by one test never show up in another.
     */
    @Before
    public void setUp() {
        service = new AsposeCellsService();
        sheet = new Workbook().getWorksheets().get(0);
        cells = sheet.getCells();
    }

    /**
     * Fills one row from column 0 onward, one value per column.
     */
    private void row(int row, Object... values) {
        for (int i = 0; i < values.length; i++) {
            cells.get(row, i).setValue(values[i]);
        }
    }

    @Test
    public void mapReadsEachTypeBehindTheSkippedRows() {
        row(0, "header");
        row(1, " Ann ", 12, 2.345, 7, DateHelper.asDate(LocalDate.of(2024, 3, 5)),
                DateHelper.asDate(LocalDateTime.of(2024, 3, 5, 10, 30)));
        row(2, "Bob", 3000000000L);

        // With true the header row 0 is skipped, so two beans come back, from rows 1 and 2.
        List<Item> items = AsposeCellsHelper.map(Item.class, sheet, true);

        assertEquals(2, items.size());
        Item item = items.get(0);
        assertEquals("Ann", item.name);
        assertEquals(Long.valueOf(12), item.quantity);
        // 2.345 at scale 2 is expected as 2.35, so halves round up rather than to the even digit,
        // which would give 2.34.
        assertEquals(new BigDecimal("2.35"), item.price);
        assertEquals(Integer.valueOf(7), item.count);
        assertEquals(LocalDate.of(2024, 3, 5), item.day);
        assertEquals(LocalDateTime.of(2024, 3, 5, 10, 30), item.time);
        assertEquals(1, item.row);
        // The int overload skips that many rows: 2 leaves only row 2, whose quantity lies beyond
        // the int range and so checks that longs are not narrowed.
        List<Item> skipped = AsposeCellsHelper.map(Item.class, sheet, 2);
        assertEquals("Bob", skipped.get(0).name);
        assertEquals(2, skipped.get(0).row);
        assertEquals(Long.valueOf(3000000000L), skipped.get(0).quantity);
    }

    @Test
    public void mapAppliesDateFormatsConvertersAndLeavesBadCellsNull() {
        row(0, "05.03.2024", "05.03.2024 10:30", "ab", " cd ", "x");
        // ISO text does not match the dd.MM.yyyy patterns, so both date fields of the second bean
        // are expected null rather than the map failing.
        row(1, "2024-03-05", "2024-03-05");

        List<Rules> rules = service.map(Rules.class, sheet, 0);

        Rules first = rules.get(0);
        assertEquals(LocalDate.of(2024, 3, 5), first.day);
        assertEquals(LocalDateTime.of(2024, 3, 5, 10, 30), first.time);
        assertEquals("<AB>", first.upper);
        // The failing converter's exception does not reach the caller; the field gets the trimmed
        // cell text, " cd " becoming "cd".
        assertEquals("cd", first.fallback);
        // "x" is not a number, so the Long field is left null.
        assertNull(first.notNumber);
        assertNull(first.missing);
        assertNull(rules.get(1).day);
        assertNull(rules.get(1).time);
    }

    @Test
    public void mapWithHolderKeepsValueRawTextCellNameAndException() {
        row(0, "skip");
        row(1, 5, "five", "ab", "cd");
        row(2, 3000000000L);

        List<Holders> list = AsposeCellsHelper.mapWithHolder(Holders.class, sheet, true);
        Holders holders = list.get(0);

        assertEquals(Long.valueOf(5), holders.quantity.getValue());
        assertEquals("5", holders.quantity.getRawValue());
        // Cell names follow the sheet's lettering: column 0 of row index 1 is A2.
        assertEquals("A2", holders.quantity.getCellIndex());
        assertNull(holders.quantity.getException());
        assertNull(holders.broken.getValue());
        assertEquals("five", holders.broken.getRawValue());
        assertEquals("B2", holders.broken.getCellIndex());
        assertTrue(holders.broken.getException() != null);
        assertEquals("<AB>", holders.upper.getValue());
        assertNull(holders.failing.getValue());
        assertEquals("cd", holders.failing.getRawValue());
        // The kept exception is an IllegalStateException, the type Failing throws.
        assertTrue(holders.failing.getException() instanceof IllegalStateException);
        assertEquals(Long.valueOf(3000000000L), list.get(1).quantity.getValue());
    }

    @Test
    public void bigDecimalKeepsTheCellsDoublePrecision() {
        row(0, 1234567.89);
        row(1, 2.675);

        List<Price> mapped = service.map(Price.class, sheet, 0);
        List<Price> held = service.mapWithHolder(Price.class, sheet, 0);

        assertEquals(new BigDecimal("1234567.89"), mapped.get(0).price);
        // 2.675 is held as a double just below 2.675, which would round to 2.67; the expected 2.68
        // means rounding starts from the double's short decimal text.
        assertEquals(new BigDecimal("2.68"), mapped.get(1).price);
        assertEquals(new BigDecimal("1234567.89"), held.get(0).held.getValue());
        assertEquals(new BigDecimal("2.68"), held.get(1).held.getValue());
    }

    @Test
    public void autoTrimOffKeepsSpacesForFieldsAndConverters() {
        row(0, "05.03.2024", "05.03.2024 10:30", " ab ", " cd ");

        // setAutoTrim returns the service so the call chains; with trimming off the converter
        // receives " ab " and the fallback keeps its spaces.
        Rules rules = service.setAutoTrim(false).map(Rules.class, sheet, 0).get(0);

        assertEquals("< AB >", rules.upper);
        assertEquals(" cd ", rules.fallback);
    }

    @Test
    public void writeBeansPutsHeadersThenOneRowPerBean() {
        Item item = new Item();
        item.name = "Ann";
        item.quantity = 12L;
        item.day = LocalDate.of(2024, 3, 5);

        // The header row is expected to hold the columnName, then the translation code as written,
        // then the bare field name where the annotation gives neither.
        AsposeCellsHelper.write(sheet, Item.class, Collections.singletonList(item), true);

        assertEquals("Name", cells.get(0, 0).getStringValue());
        assertEquals("qty.code", cells.get(0, 1).getStringValue());
        assertEquals("price", cells.get(0, 2).getStringValue());
        assertEquals("Ann", cells.get(1, 0).getStringValue());
        assertEquals(12, cells.get(1, 1).getIntValue());
        // LocalDate values are written as date cells that read back as yyyy-MM-dd.
        assertEquals(CellValueType.IS_DATE_TIME, cells.get(1, 4).getType());
        assertEquals("2024-03-05", cells.get(1, 4).getStringValue());
        // Rows are zero-based: the header sits in row 0 and the single bean in row 1, so nothing
        // lies below.
        assertEquals(1, cells.getMaxDataRow());
    }

    @Test
    public void writeTakesParentFieldsAndWritesBooleansAsText() {
        List<Field> fields = new ArrayList<>();
        // The subclass's own fields come before the inherited ones, which the list order checks.
        AsposeCellsService.getFields(Child.class, null).forEach(fields::add);
        assertEquals(Arrays.asList("childField", "parentField"),
                Arrays.asList(fields.get(0).getName(), fields.get(1).getName()));

        Child child = new Child();
        child.childField = true;
        child.parentField = "p";
        // Even with false the bean is expected in row 1.
        service.write(sheet, Child.class, Collections.singletonList(child), false);

        assertEquals("true", cells.get(1, 0).getStringValue());
        // A Boolean is written as the text "true", not as a boolean cell.
        assertEquals(CellValueType.IS_STRING, cells.get(1, 0).getType());
        assertEquals("p", cells.get(1, 1).getStringValue());
    }

    @Test
    public void writeGridPutsEachValueAtItsPosition() {
        // Each inner list becomes one row and each element one column, with mixed types in the
        // same row.
        service.write(sheet, Arrays.asList(
                Arrays.<Object>asList("a", 5, new BigDecimal("2.5"), false),
                Arrays.<Object>asList(LocalDate.of(2024, 3, 5), LocalDateTime.of(2024, 3, 5, 10, 30), null, "d")));

        assertEquals("a", cells.get(0, 0).getStringValue());
        assertEquals(5, cells.get(0, 1).getIntValue());
        assertEquals(2.5, cells.get(0, 2).getDoubleValue(), 0);
        assertEquals("false", cells.get(0, 3).getStringValue());
        assertEquals("2024-03-05", cells.get(1, 0).getStringValue());
        // LocalDateTime values read back as yyyy-MM-dd HH:mm.
        assertEquals("2024-03-05 10:30", cells.get(1, 1).getStringValue());
        // A null element leaves its cell empty.
        assertEquals(CellValueType.IS_NULL, cells.get(1, 2).getType());
        assertEquals("d", cells.get(1, 3).getStringValue());
    }

    @Test
    public void springScanInjectsTranslationServiceIntoTheHelpersService() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The lambda serves as getValue and wraps each code in T(...), so the header shows it
            // came through this bean.
            context.registerBean("translationService", GetValueInterface.class, () -> code -> "T(" + code + ")");
            context.scan("io.lsn.aspose.cells.helper");
            context.refresh();

            // Scanning the package registers the service as a bean, and the helper's static
            // accessor returns that same instance.
            assertSame(context.getBean(AsposeCellsService.class), AsposeCellsHelper.getService());
            // An empty list still writes the header row, here with the translated quantity
            // heading.
            AsposeCellsHelper.write(sheet, Item.class, Collections.emptyList(), false);
            assertEquals("T(qty.code)", cells.get(0, 1).getStringValue());
        }
    }
}
