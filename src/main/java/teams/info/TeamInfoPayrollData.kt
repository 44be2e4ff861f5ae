/*
 * Holds a team's payroll-period settings and supplies a hand-written kotlinx.serialization
 * serializer for them. Every property is nullable and defaults to null, so an empty instance is
 * valid. To encode, serialize opens a structure from the descriptor, hands it to writeSelf to emit
 * the properties by index, then closes it. To decode, deserialize reads elements either in fixed
 * order or by index, then builds the instance. The indices 0 to 6 must mean the same property in
 * the descriptor, childSerializers, writeSelf and deserialize, so reordering or adding a property
 * means updating all four together.
 */
package teams.info

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@kotlinx.serialization.Serializable(with = TeamInfoPayrollData.TeamInfoPayrollDataSerializer::class)
data class TeamInfoPayrollData(
    val periodType: String? = null,
    val monthlyEndDay: Int? = null,
    val twiceAMonthEndDay1: Int? = null,
    val twiceAMonthEndDay2: Int? = null,
    val periodFrequency: Int? = null,
    val lastPeriodClosedAt: String? = null,
    val timesheetDocumentDefinitionKey: String? = null,
) {
    @OptIn(ExperimentalSerializationApi::class)
    companion object {

        /**
         * Writes an element only when its value is non-null or the encoder asks for defaults,
         * since null is every property's default. For example, with defaults not encoded,
         * periodType=null and monthlyEndDay=15 write only monthlyEndDay.
         */
        @JvmStatic
        fun writeSelf(self: TeamInfoPayrollData, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // If shouldEncodeElementDefault is true, a null value still goes out through the
            // nullable encode call as an explicit null rather than being skipped.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.periodType != null) output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.periodType)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.monthlyEndDay != null) output.encodeNullableSerializableElement(serialDesc, 1, Int.serializer(), self.monthlyEndDay)
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.twiceAMonthEndDay1 != null) output.encodeNullableSerializableElement(serialDesc, 2, Int.serializer(), self.twiceAMonthEndDay1)
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.twiceAMonthEndDay2 != null) output.encodeNullableSerializableElement(serialDesc, 3, Int.serializer(), self.twiceAMonthEndDay2)
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.periodFrequency != null) output.encodeNullableSerializableElement(serialDesc, 4, Int.serializer(), self.periodFrequency)
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.lastPeriodClosedAt != null) output.encodeNullableSerializableElement(serialDesc, 5, String.serializer(), self.lastPeriodClosedAt)
            if (output.shouldEncodeElementDefault(serialDesc, 6) || self.timesheetDocumentDefinitionKey != null) output.encodeNullableSerializableElement(serialDesc, 6, String.serializer(), self.timesheetDocumentDefinitionKey)
        }
    }
    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object TeamInfoPayrollDataSerializer : GeneratedSerializer<TeamInfoPayrollData> {
        /**
         * Element order here fixes the indices used by every other member. isOptional=true on each
         * element lets decoders accept input that omits any key. The serial name is what the
         * format sees, so changing it can break compatibility with stored data.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.allator.probuild.library.common.data.database.teams.info.TeamInfoPayrollData") {
            element("periodType", String.serializer().nullable.descriptor, isOptional = true)
            element("monthlyEndDay", Int.serializer().nullable.descriptor, isOptional = true)
            element("twiceAMonthEndDay1", Int.serializer().nullable.descriptor, isOptional = true)
            element("twiceAMonthEndDay2", Int.serializer().nullable.descriptor, isOptional = true)
            element("periodFrequency", Int.serializer().nullable.descriptor, isOptional = true)
            element("lastPeriodClosedAt", String.serializer().nullable.descriptor, isOptional = true)
            element("timesheetDocumentDefinitionKey", String.serializer().nullable.descriptor, isOptional = true)
        }
        /**
         * These must follow the descriptor's element order, one nullable serializer per index.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer().nullable,
                Int.serializer().nullable,
                Int.serializer().nullable,
                Int.serializer().nullable,
                Int.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
            )
        }

        /**
         * The writes in writeSelf must sit between beginStructure and endStructure; the returned
         * CompositeEncoder is only valid inside that span.
         */
        override fun serialize(encoder: Encoder, value: TeamInfoPayrollData) {
            val serialDesc = descriptor
            val output = encoder.beginStructure(serialDesc)
            TeamInfoPayrollData.writeSelf(value, output, serialDesc)
            output.endStructure(serialDesc)
        }

        override fun deserialize(decoder: Decoder): TeamInfoPayrollData {
            val serialDesc = descriptor
            val input = decoder.beginStructure(serialDesc)
            // Declared without values; each branch below assigns all seven before the constructor
            // call.
            var periodType: String?
            var monthlyEndDay: Int?
            var twiceAMonthEndDay1: Int?
            var twiceAMonthEndDay2: Int?
            var periodFrequency: Int?
            var lastPeriodClosedAt: String?
            var timesheetDocumentDefinitionKey: String?
            if (input.decodeSequentially()) {
                // Sequential mode is used only when the decoder reports that every element comes
                // in descriptor order. Each element is then read exactly once, with no previous
                // value to merge.
                periodType = input.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), null)
                monthlyEndDay = input.decodeNullableSerializableElement(serialDesc, 1, Int.serializer(), null)
                twiceAMonthEndDay1 = input.decodeNullableSerializableElement(serialDesc, 2, Int.serializer(), null)
                twiceAMonthEndDay2 = input.decodeNullableSerializableElement(serialDesc, 3, Int.serializer(), null)
                periodFrequency = input.decodeNullableSerializableElement(serialDesc, 4, Int.serializer(), null)
                lastPeriodClosedAt = input.decodeNullableSerializableElement(serialDesc, 5, String.serializer(), null)
                timesheetDocumentDefinitionKey = input.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), null)
            } else {
                // Starting at null means any key absent from the input ends up null, matching the
                // constructor defaults.
                periodType = null
                monthlyEndDay = null
                twiceAMonthEndDay1 = null
                twiceAMonthEndDay2 = null
                periodFrequency = null
                lastPeriodClosedAt = null
                timesheetDocumentDefinitionKey = null
                var readElement = true
                while (readElement) {
                    // Elements may come in any order or repeat. A repeated key overwrites the
                    // earlier value, which is passed in as the old value. DECODE_DONE ends the
                    // loop, and any index outside 0 to 6 raises SerializationException.
                    when (val decodeElementIndex = input.decodeElementIndex(serialDesc)) {
                        CompositeDecoder.DECODE_DONE -> readElement = false
                        0 -> periodType = input.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), periodType)
                        1 -> monthlyEndDay = input.decodeNullableSerializableElement(serialDesc, 1, Int.serializer(), monthlyEndDay)
                        2 -> twiceAMonthEndDay1 = input.decodeNullableSerializableElement(serialDesc, 2, Int.serializer(), twiceAMonthEndDay1)
                        3 -> twiceAMonthEndDay2 = input.decodeNullableSerializableElement(serialDesc, 3, Int.serializer(), twiceAMonthEndDay2)
                        4 -> periodFrequency = input.decodeNullableSerializableElement(serialDesc, 4, Int.serializer(), periodFrequency)
                        5 -> lastPeriodClosedAt = input.decodeNullableSerializableElement(serialDesc, 5, String.serializer(), lastPeriodClosedAt)
                        6 -> timesheetDocumentDefinitionKey = input.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), timesheetDocumentDefinitionKey)
                        else -> throw SerializationException("An unknown field for index $decodeElementIndex")
                    }
                }
            }
            // endStructure must run after the last element so the decoder can finish the structure
            // before the result is built.
            input.endStructure(serialDesc)
            // Arguments are positional, so their order must match the constructor's parameter
            // order.
            return TeamInfoPayrollData(
                periodType,
                monthlyEndDay,
                twiceAMonthEndDay1,
                twiceAMonthEndDay2,
                periodFrequency,
                lastPeriodClosedAt,
                timesheetDocumentDefinitionKey,
            )

        }

    }
}
