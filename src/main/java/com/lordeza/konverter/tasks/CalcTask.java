package com.lordeza.konverter.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.UnitItem;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Starting from the unit with selectedId, fills queryValue along the calculatedFromId links. It
 * then writes the grouped text into query for the units shown.
 */
public final class CalcTask extends AsyncTask {

    /**
     * Интерфейс для слушателя конвертации
     */
    public interface CalcListener {

        /**
         * Когда конвертация запущена
         */
        void onCalcStarted();

        /**
         * Когда конвертация завершена
         */
        void onCalcFinished();
    }

    private CalcListener listener;

    // тестовые переменные
    private final boolean disabled;

    // переменные
    private int precision, selectedId;
    private boolean includeSelected;

    /**
     * массив единиц измерения, которые участвуют в процессе конвертации
     */
    private UnitItem[] units;

    /**
     * объект, методы которого вызываются как функции формул
     */
    private Object source;

    /**
     * кэш поиска методов
     */
    private Map<String, Method> functionCache;

    /**
     * @param selectedId        - id текущего конвертера
     * @param precision         - точность расчета
     * @param includeSelected   - вписать ли значения в конвертер с id==selectedId
     * @param units             - массив, единицы измерений которого следует пересчитать
     * @param source            - объект с функциями формул
     * @param functionCache     - кэш методов фурмулы
     * @param listener          - слушатель конвертации
     */
    public CalcTask(int selectedId, int precision, boolean includeSelected,
                    UnitItem[] units, Object source, Map<String, Method> functionCache,
                    CalcListener listener) {
        // Always false, so the calculation always runs.
        this.disabled = false;

        this.selectedId = selectedId;
        this.precision = precision;
        this.includeSelected = includeSelected;
        this.units = units;
        this.source = source;

        this.functionCache = functionCache;

        this.listener = listener;
    }

    /**
     * Вычисление функции
     *
     * @param name  - имя функции
     * @param value - значение
     * @return  Object - результат
     */
    private Object invokeFunction(String name, Object value) {
        Object retObject = null;

        // вызываем функцию через рефлексию
        if (this.source != null) {
            Method method = null;

            // The cache is passed in, so lookups are shared by every task that gets the same map.
            if (this.functionCache.containsKey(name)) {
                method = this.functionCache.get(name);
            }
            else {
                try {
                    // A function must be declared on the source object's own class and take one
                    // Object parameter. Inherited methods are not found.
                    method = this.source.getClass().getDeclaredMethod(name, Object.class);
                }
                catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                if (method != null) {
                    this.functionCache.put(name, method);
                }
            }

            if (method != null) {
                try {
                    retObject = method.invoke(this.source, value);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return retObject;
    }

    /**
     * запускает расчет формул
     *
     * @param formula   - формула
     * @param value - значение
     * @return  Object - результат выполнения формулы
     */
    private Object evaluate (String formula, Object value) {
        // "[func]name" calls the method name through reflection; the prefix is 6 characters long.
        // Otherwise every 'x' in the formula is replaced by the value in parentheses. For example,
        // "x*1000" with 2.5 becomes "(2.5)*1000".
        if (formula.startsWith("[func]")) {
            return invokeFunction(formula.substring(6), value);
        }
        else {
            return new Calc3().calculate(formula.replaceAll("x", "(" + value + ")"));
        }
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
        if (!disabled) {
            Log.d("converterTest", "AsyncTaskCalc.calc");

            if (this.units != null) {
                UnitItem fromItem = null;

                int fromPosition = -1;

                // сбрасываем значения
                for (int i = 0; i < this.units.length; i ++) {
                    // Every value except the selected one is cleared before recalculating.
                    if (this.units[i].unitId != this.selectedId) {
                        this.units[i].queryValue = null;
                    }
                    else {
                        // находим исходное значение
                        fromItem = this.units[i];
                        fromPosition = i;
                    }
                }

                // если есть от чего считать данные
                if ((fromItem != null) && (fromItem.queryValue != null)) {
                    Log.d("converterTest", "AsyncTaskCalc.calc+");

                    // количество отображаемых единиц
                    int count = 0;

                    // количество выполненных преобразований
                    int converted = 0;

                    boolean done = false;

                    for (UnitItem item: this.units) {
                        if (item.visible) {
                            count ++;
                        }
                    }

                    // не будем обращаться каждый раз, так как известно, что список могие быть большим
                    int unitsCount = this.units.length;

                    // Makes at most unitsCount passes. Each pass can fill a value forward through
                    // formula or backward through formulaBack, so chains of links resolve in any
                    // order within that many passes.
                    outer:
                    // идем циклом по разрешенному количеству повторений
                    for (int i = 0; i < unitsCount; i ++) {
                        // Thread.interrupted clears the flag, so the inner check sees only a new
                        // interrupt.
                        if (done || Thread.interrupted()) {
                            break;
                        }

                        // список начинается с исходного значения (0 - по порядку)
                        for (int j = (i == 0 ? fromPosition : 0); j < unitsCount; j++) {
                            // прерываем процесс преобразования, если это произошло извне
                            if (Thread.interrupted()) {
                                break outer;
                            }

                            // ищем единицу измерения, из которой считаем
                            UnitItem calculateFrom = UnitItem.findById(this.units[j].calculatedFromId, this.units);

                            // есть из чего считать
                            if (calculateFrom != null) {
                                // было ли преобразование на этом шаге
                                boolean diff = false;

                                // нужно посчитать значение
                                if (this.units[j].queryValue == null) {
                                    // если есть значение, то считаем и обнаруживаем изменение
                                    if (calculateFrom.queryValue != null) {
                                        // Forward step: this unit is computed from the unit it
                                        // links to.
                                        this.units[j].queryValue = evaluate(this.units[j].formula, calculateFrom.queryValue);

                                        converted++;
                                        diff = true;
                                    }
                                }
                                // нужно посчитать значение
                                else {
                                    // если есть значение, то считаем и обнаруживаем изменение
                                    if (calculateFrom.queryValue == null) {
                                        // Backward step: the linked unit is filled from this unit
                                        // through formulaBack.
                                        calculateFrom.queryValue = evaluate(this.units[j].formulaBack, this.units[j].queryValue);

                                        converted++;
                                        diff = true;
                                    }
                                }

                                // The task stops early once the conversion count reaches the
                                // number of visible units and no visible unit is still missing a
                                // value.
                                if (converted >= count && diff) {
                                    done = true;

                                    // проверяем отображаемые единицы на отсутствие значения
                                    for (UnitItem sourceItem: this.units) {
                                        if (sourceItem.visible && (sourceItem.queryValue == null)) {
                                            done = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (done) {
                                break;
                            }
                        }
                    }
                }
            }

            // пишем текст
            if (this.units != null) for (UnitItem item: this.units) {
                // Only visible units get text. The selected unit is left alone unless
                // includeSelected is set.
                if (((item.unitId != this.selectedId) || this.includeSelected) && item.visible) {
                    String text = "";

                    // полученное число
                    if (item.queryValue instanceof Double) {
                        // число с редуцированной точностью (тоже строка)
                        String formatText = TextUtil.formatNumber((Double) item.queryValue, this.precision).replaceAll(" ", "");

                        if (formatText.length() > 0) {
                            StringBuilder buffer = new StringBuilder(), dropped = new StringBuilder();

                            // позиция конца
                            int position = formatText.length();

                            // бросаем только целую часть и устанавливаем позицию конца как разделитель целой части и дробной
                            if (formatText.contains(".")) {
                                position = formatText.indexOf(".");
                            }

                            // сколько символов поставили
                            int count = -1;

                            // ставим целую часть
                            for (int k = position - 1; k >= 0; k--) {
                                count++;

                                if (count == 3 && formatText.charAt(k) != '-') {
                                    buffer.insert(0, Character.toString(formatText.charAt(k)) + " ");

                                    count = 0;
                                } else {
                                    buffer.insert(0, Character.toString(formatText.charAt(k)));
                                }
                            }

                            // пишем дробную часть
                            if (formatText.contains(".")) {
                                dropped = new StringBuilder(".");
                                position += 1;
                                count = -1;

                                for (int k = position; k < formatText.length(); k++) {
                                    count++;

                                    if (count == 3) {
                                        dropped.append(" ");
                                        dropped.append(Character.toString(formatText.charAt(k)));

                                        count = 0;
                                    } else {
                                        dropped.append(Character.toString(formatText.charAt(k)));
                                    }
                                }
                            }

                            // в запрос
                            text = buffer.append(dropped).toString();
                        }
                    }

                    // String results are shown as they are. Any other type, or null, gives an
                    // empty text.
                    if (item.queryValue instanceof String) {
                        text = (String) item.queryValue;
                    }

                    // Written on the background thread; the listener is told only in
                    // onPostExecute.
                    item.query = text;
                }
            }
        }

        return null;
    }

    protected final void onPostExecute(Object paramVoid) {
        // The result is always null, so this cast holds.
        super.onPostExecute((Void) paramVoid);

        if (this.listener != null) {
            this.listener.onCalcFinished();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onCalcStarted();
        }
    }
}
