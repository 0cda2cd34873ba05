/*
 * Shows the setup a Spring host needs. A translationService bean backed by a one-entry map is
 * registered, and a package scan gives AsposeCellsHelper its service. The input sheet is then
 * mapped, printed and written back. Everything runs inside the try block, so the context is closed
 * only after the output is saved.
 */
package io.lsn.aspose.cells.helper.example;

import com.aspose.cells.Workbook;
import io.lsn.aspose.cells.helper.AsposeCellsHelper;
import io.lsn.aspose.cells.helper.annotation.CellsData;
import io.lsn.aspose.cells.helper.annotation.CellsRow;
import io.lsn.spring.utilities.generic.GetValueInterface;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the first worksheet of args[0] (with a header row) into {@link Item}s, prints them and
 * writes them into a new workbook saved as args[1], as a Spring host would.
 */
public class Example {

    public static class Item {
        @CellsData(columnIndex = 0, columnName = "Name")
        private String name;
        @CellsData(columnIndex = 1, columnTranslationCode = "example.quantity")
        private Long quantity;
        @CellsData(columnIndex = 2, scale = 2)
        private BigDecimal price;
        @CellsData(columnIndex = 3)
        private LocalDate day;
        /**
         * Receives the worksheet row each bean was read from.
         */
        @CellsRow
        private Integer row;

        @Override
        public String toString() {
            return "row " + row + ": " + name + ", " + quantity + " x " + price + " on " + day;
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> texts = Collections.singletonMap("example.quantity", "Quantity");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // texts::get serves as getValue, returning null for any code other than
            // example.quantity.
            context.registerBean("translationService", GetValueInterface.class, () -> texts::get);
            context.scan("io.lsn.aspose.cells.helper");
            context.refresh();

            // true skips the input's header row.
            List<Item> items = AsposeCellsHelper.map(Item.class, new Workbook(args[0]).getWorksheets().get(0), true);
            items.forEach(System.out::println);

            Workbook output = new Workbook();
            // Writes a header row whose quantity heading comes from the map as "Quantity", then
            // one row per item.
            AsposeCellsHelper.write(output.getWorksheets().get(0), Item.class, items, true);
            output.save(args[1]);
        }
    }
}
