// Server stand-in: a kind of data component an item stack can hold, with its value type.
package io.papermc.paper.datacomponent;

public final class DataComponentType<T> {
    private final Class<T> type;

    DataComponentType(Class<T> type) {
        this.type = type;
    }

    public Class<T> type() {
        return type;
    }
}
