/*
 * Manages commands queued for clock terminals, which are identified by serial number. It builds
 * reboot or clear-log commands, lists, adds and deletes commands, and updates their status. It
 * also hands out a terminal's next uncompleted command. Handing out a command goes through
 * changeCommandStatus, so the returned command is already COMPLETED and has its completion date.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.enums.CommandStatus;
import gr.solsator.bookingservice.models.ClockHw;
import gr.solsator.bookingservice.models.Command;
import gr.solsator.bookingservice.repositories.ClockHwRepository;
import gr.solsator.bookingservice.repositories.CommandRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommandService {
    @Autowired
    CommandRepository commandRepository;
    @Autowired
    ClockHwRepository clockHwRepository;

    @Transactional
    public void addCommandToTerminal(String sn, String commandType) {
        Command command = new Command();
        command.setCreatedDate(new Date());
        command.setCommandStatus(CommandStatus.PENDING);
        // Any other commandType leaves the command text and name unset, but the command is still
        // saved if the terminal exists.
        if (commandType.equals("reboot")) {
            command.setCommand("C:132:REBOOT");
            command.setName("REBOOT");
        } else if (commandType.equals("clearlog")) {
            command.setCommand("C:135:CLEAR LOG");
            command.setName("CLEAR LOG");
        }

        // If no terminal has this serial number, nothing is saved and no error is raised.
        clockHwRepository.findClockHwBySerialNumberEquals(sn).ifPresent(terminal -> {
            terminal.setCommandList(List.of(command)); // Replace the command list with the new command
            command.setClockHw(terminal); // Set the reverse relationship
            commandRepository.saveAndFlush(command);
        });
    }

    public List<Command> findCommands() {
        return commandRepository.findAll();
    }

    public void addCommand(Command command) {
        commandRepository.saveAndFlush(command);
    }

    public void deleteCommand(Long id) {
        commandRepository.deleteById(id);
    }

    public Command changeCommandStatus(Long uuid, CommandStatus commandStatus) {
        Optional<Command> commandOptional = commandRepository.findById(uuid);
        if (commandOptional.isPresent()) {
            Command command = commandOptional.get();

            // Update command status
            command.setCommandStatus(commandStatus);
            // Only COMPLETED stamps a completion date. Other statuses leave any earlier date in
            // place.
            if (commandStatus == CommandStatus.COMPLETED) {
                command.setCompletedDate(new Date());
            }

            return commandRepository.saveAndFlush(command);
        }
        // Callers get null when the id does not exist.
        return null; // Handle not found case
    }

    @Transactional
    public Command findOldestNotCompletedCommand(String sn) {
        Optional<ClockHw> clockHw = clockHwRepository.findClockHwBySerialNumberEquals(sn);
        if (clockHw.isPresent()) {
            // Takes the first non-COMPLETED command in the terminal's command list order.
            Optional<Command> commandOptional = clockHw.get().getCommandList().stream()
                    .filter(command -> !command.getCommandStatus().equals(CommandStatus.COMPLETED))
                    .findFirst();
            // The command is marked COMPLETED as it is returned, so the next call moves on to the
            // following command. The method returns null when none remain or the serial number is
            // unknown.
            return commandOptional.map(command -> changeCommandStatus(command.getId(), CommandStatus.COMPLETED)).orElse(null);
        }
        return null;
    }
}
