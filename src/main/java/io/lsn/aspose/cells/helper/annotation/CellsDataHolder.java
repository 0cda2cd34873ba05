package io.lsn.aspose.cells.helper.annotation;

import io.lsn.aspose.cells.helper.converter.AbstractAsposeConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 功能说明：CellsHolder字段与Excel列的映射
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CellsDataHolder {

    int columnIndex();

    /**
     * Scale of a BigDecimal value.
     */
    int scale() default 2;

    /**
     * AbstractAsposeConverter itself means no converter.
     */
    Class<? extends AbstractAsposeConverter> converter() default AbstractAsposeConverter.class;
}
