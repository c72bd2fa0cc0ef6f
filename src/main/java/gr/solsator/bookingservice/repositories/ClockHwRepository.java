package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.ClockHw;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClockHwRepository extends CrudRepository<ClockHw, String> {

    /**
     * Return first clock hardware that match the {@param terminalCode}
     * @param terminalCode to match
     * @return clock hardware that match
     */
    Optional<ClockHw> findFirstByTerminalCode(String terminalCode);

    /**
     * Return clock hardware that match the given {@param serialNumber}
     * @param serialNumber to match
     * @return clock hardware that match
     */
    Optional<ClockHw> findClockHwBySerialNumberEquals(String serialNumber);

    /**
     * Return all clock hardware in database
     * @return a list of clock hardware
     */
    @Override
    List<ClockHw> findAll();
}
