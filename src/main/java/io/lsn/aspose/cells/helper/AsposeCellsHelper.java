/*
 * A static entry point that hands each mapping and writing call to the shared AsposeCellsService.
 * The service is registered by that class's constructor through setService, so one must have been
 * constructed before any static method here is used. Until then getService returns null.
 */
package io.lsn.aspose.cells.helper;

import com.aspose.cells.Worksheet;

import java.util.List;

/**
 * <pre>
 * 功能说明：精简模式AsposeCellsHelper
 * </pre>
 */
public class AsposeCellsHelper {

    /**
     * Eagerly created singleton, although every operation below is static and works through the
     * static service field.
     */
    private static AsposeCellsHelper instance = new AsposeCellsHelper();

    private AsposeCellsHelper() {
    }

    public static AsposeCellsHelper getInstance() {
        return instance;
    }

    /**
     * Holds the most recently registered service; each new AsposeCellsService constructor
     * overwrites it.
     */
    private static AsposeCellsService service;

    public static AsposeCellsService getService() {
        return service;
    }

    public static void setService(AsposeCellsService service) {
        AsposeCellsHelper.service = service;
    }

    /**
     *
     * @param skipHeader true 原生Excel包含表头 false 原生Excel没有表头
     */
    public static <T> List<T> map(Class<T> targetClass, Worksheet worksheet, boolean skipHeader) {
        // skipHeader true starts reading at row 1; false starts at row 0.
        return getService().map(targetClass, worksheet, skipHeader);
    }

    public static <T> List<T> map(Class<T> targetClass, Worksheet worksheet, int skipRows) {
        return getService().map(targetClass, worksheet, skipRows);
    }
    public static <T> List<T> mapWithHolder(Class<T> targetClass, Worksheet worksheet, boolean skipHeader) {
        return getService().mapWithHolder(targetClass, worksheet, skipHeader);
    }

    public static <T> List<T> mapWithHolder(Class<T> targetClass, Worksheet worksheet, int skipRows) {
        return getService().mapWithHolder(targetClass, worksheet, skipRows);
    }

    /**
     *
     * @param autofit true 自动调整列宽, false 不调整
     */
    public static void write(Worksheet worksheet, Class targetClass, List<?> list, Boolean autofit) {
        getService().write(worksheet,targetClass,list,autofit);
    }

}
