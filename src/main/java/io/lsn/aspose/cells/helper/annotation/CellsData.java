package io.lsn.aspose.cells.helper.annotation;

import io.lsn.aspose.cells.helper.converter.AbstractAsposeConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 功能说明：字段与Excel列的映射
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CellsData {

    int columnIndex();

    /**
     * Header text written for this column; takes precedence over columnTranslationCode.
     */
    String columnName() default "";

    /**
     * Code handed to the translationService to get the header text.
     */
    String columnTranslationCode() default "";

    /**
     * Scale of a BigDecimal value.
     */
    int scale() default 2;

    /**
     * When set, LocalDate and LocalDateTime values are parsed from the cell's text with this pattern.
     */
    String dateFormat() default "";

    /**
     * AbstractAsposeConverter itself means no converter.
     */
    Class<? extends AbstractAsposeConverter> converter() default AbstractAsposeConverter.class;
}
