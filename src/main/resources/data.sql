-- The first user of a fresh install: admin / admin
INSERT INTO users (username, password, active)
SELECT 'admin', '$2a$10$o3NzWCwJG4tgsiMUFiFI1ujsv6T5za6KZpnpf0UqfpYY5j7nMe84i', TRUE
WHERE NOT EXISTS (SELECT 1 FROM users);
